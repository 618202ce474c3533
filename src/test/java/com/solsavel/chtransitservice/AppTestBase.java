package com.solsavel.chtransitservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedstub.TransitFeedServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Runs the app as the phone would: screens by their manifest actions, the feed from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static TransitFeedServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private final Set<Activity> stopped = new HashSet<>();

	@BeforeClass
	public static void startFeed() throws Exception {
		server = TransitFeedServer.start();
	}

	@AfterClass
	public static void stopFeed() {
		server.stop();
	}

	/** Notes each screen whose stop reached the framework (Activity.onStop). */
	@Before
	public void watchStops() {
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity activity) {
				stopped.add(activity);
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** Leaves every screen the test opened, each of which must pass its stop on to the framework. */
	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// a screen that finished itself is already torn down
			}
			assertTrue(controller.get() + " not stopped", stopped.contains(controller.get()));
		}
	}

	/** The controller of a screen this test opened, for pausing, stopping and resuming it. */
	ActivityController<?> controller(Activity screen) {
		for (ActivityController<?> controller : opened) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		throw new AssertionError(screen + " not opened here");
	}

	/** A map screen listens for the user's position while shown, and not while paused. */
	void assertLocationOnlyInForeground(Activity map) {
		ShadowLocationManager locations = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		controller(map).pause();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		controller(map).resume();
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
	}

	/** Fails unless the screen's page cursor and the database it was read through are closed. */
	static void assertReleased(Activity screen, String cursorField) {
		try {
			assertTrue(((Cursor) field(screen, cursorField)).isClosed());
			assertFalse(((SQLiteDatabase) field(field(screen, "dbnew"), "database")).isOpen());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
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
