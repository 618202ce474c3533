package com.solsavel.chtransitservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedstub.TransitFeedServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as the phone would: screens by their manifest actions, the feed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static TransitFeedServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startFeed() throws Exception {
		server = TransitFeedServer.start();
	}

	@AfterClass
	public static void stopFeed() {
		server.stop();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// a screen that finished itself is already torn down
			}
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the manifest resolves the intent to. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent intent) {
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		try {
			Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			opened.add(controller);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	<T extends Activity> T open(String action) {
		return open(new Intent(action));
	}

	CHTransitMainActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		return open(main);
	}

	/** Idles the main looper until the condition holds, letting background tasks finish. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The next screen the app started, waiting for the task that starts it. */
	static Intent nextStarted() {
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Follows the next started screen. */
	<T extends Activity> T follow() {
		return open(nextStarted());
	}

	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with this id in row i of a list table. */
	static void tapInRow(ViewGroup table, int i, int id) {
		tap(table.getChildAt(i).findViewById(id));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	/** Opens the slide-in menu with the action-bar icon and taps one of its entries. */
	<T extends Activity> T fromMenu(Activity screen, int entry) {
		shadowOf(screen).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		tap(screen.findViewById(entry));
		return follow();
	}

	/** Real-time arrivals from the menu: route A, its first direction, then that direction's stop list. */
	CHTransitLoadStopsActivity openStops() {
		CHTransitRealTimeRouteSelectionActivity routes = fromMenu(launch(), R.id.realtimearrivaltextView);
		tapInRow(routes.findViewById(R.id.realtimeroutedettablelayout), 0, R.id.realtimeroutedirectionrowimageView);
		CHTransitRealTimeDirectionActivity directions = follow();
		tapInRow(directions.findViewById(R.id.realtimeroutedettablelayout), 0, R.id.realtimeroutemaprowimageView);
		return follow();
	}

	static void addFavorites(String... names) {
		CHTransitDbUtilities db = new CHTransitDbUtilities(app());
		for (int i = 0; i < names.length; i++) {
			db.insertFavoriteLocation(names[i], 35.9f + i / 100f, -79.05f);
		}
	}

	/** First column of the first row a database query returns (0 for SQL NULL). */
	static int firstInt(Function<CHTransitDbUtilities, Cursor> query) {
		CHTransitDbUtilities db = new CHTransitDbUtilities(app());
		db.open();
		Cursor cursor = query.apply(db);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}
}
