/*
 * Drives the proximity-alert screens through the app's own activities. A ticked favorite goes from
 * the selection screen to the alert screen, which saves an alert for the entered radius. A
 * broadcast for entering that stop then raises a notification and leaves no stored alert. The
 * other tests check the order of the input checks and their toasts. They also check that a search
 * on the selection screen is carried back by the Back key, and that the stop list's alert icon
 * opens the alert screen for its row's stop.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class ProximityAlertTest extends AppTestBase {

	@Test
	public void alertIsSetForTheTickedFavoriteAndEnteringItNotifiesOnce() {
		addFavorites("Home", "Work");
		CHTransitSelectAlertLocationActivity select = fromMenu(launch(), R.id.setproximityalerttextView);
		// Row 1 holds Work, the second favorite added, so Work is the StopName the alert screen
		// must receive.
		tick(select, 1);
		// With exactly one box ticked, the button with id deleteselectbutton opens the alert
		// screen instead of showing a toast.
		tap(select.findViewById(R.id.deleteselectbutton));
		CHTransitProximityAlertActivity alert = follow();
		assertEquals("Work", alert.getIntent().getStringExtra("StopName"));
		((TextView) alert.findViewById(R.id.paradiusedittext)).setText("150");
		tap(alert.findViewById(R.id.pasavebutton));
		assertEquals("Proximity Alert successfully set for Stop : Work", ShadowToast.getTextOfLatestToast());
		// The saved alert gets id 1, the same proximityid the broadcast below names.
		assertEquals(1, firstInt(CHTransitDbUtilities::getmaxidProximityAlert));
		// The screen's location listener goes with the screen.
		ShadowLocationManager locations = shadowOf((LocationManager) alert.getSystemService(Context.LOCATION_SERVICE));
		assertEquals(1, locations.getLocationUpdateListeners().size());
		// The screen goes through pause and stop before destroy, so the listener list is checked
		// only after the screen is fully gone.
		controller(alert).pause().stop().destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());

		// Imitates a proximity-alert intent: KEY_PROXIMITY_ENTERING set to true marks entering the
		// radius, and proximityid 1 matches the alert saved above.
		app().sendBroadcast(new Intent("com.solsavel.CHTransitProximityIntentReceiver")
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true).putExtra("StopName", "Work").putExtra("proximityid", 1));
		waitUntil(() -> true);
		Notification near = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(63001);
		assertEquals("Proximity Alert. You are near Stop : Work", near.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The highest alert id falls back to 0, so the alert is gone once it has fired, which is
		// how this test checks that it notifies only once.
		assertEquals(0, firstInt(CHTransitDbUtilities::getmaxidProximityAlert));
	}

	@Test
	public void alertNeedsExactlyOneFavoriteAndANumericRadius() {
		addFavorites("Home", "Work");
		CHTransitSelectAlertLocationActivity select = open("com.solsavel.CHTransitSelectAlertLocationActivity");
		assertReleased(select, "curfavloc");
		// Both favorites already fit on the first page, so asking for more only shows a toast.
		tap(select.findViewById(R.id.loadmorefavbutton));
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());
		assertReleased(select, "curfavloc");
		tap(select.findViewById(R.id.deleteselectbutton));
		assertEquals("Please select a favorite location to set proximity alert", ShadowToast.getTextOfLatestToast());
		// Two ticked rows fail the next check, which needs exactly one favorite.
		tick(select, 0);
		tick(select, 1);
		tap(select.findViewById(R.id.deleteselectbutton));
		assertEquals("Please select one favorite location", ShadowToast.getTextOfLatestToast());

		// Opened from its action with no stop, so only the radius checks are exercised.
		CHTransitProximityAlertActivity alert = open("com.solsavel.CHTransitProximityAlertActivity");
		tap(alert.findViewById(R.id.pasavebutton));
		assertEquals("Please enter a radius", ShadowToast.getTextOfLatestToast());
		((TextView) alert.findViewById(R.id.paradiusedittext)).setText("near");
		tap(alert.findViewById(R.id.pasavebutton));
		assertEquals("Failed to set proximity alert", ShadowToast.getTextOfLatestToast());
		assertEquals(0, firstInt(CHTransitDbUtilities::getmaxidProximityAlert));
	}

	@Test
	public void alertScreenSearchStaysOnTheAlertScreenAndBackReturnsThere() {
		addFavorites("Home", "Work");
		CHTransitSelectAlertLocationActivity select = open("com.solsavel.CHTransitSelectAlertLocationActivity");
		((TextView) select.findViewById(R.id.searchfavloceditText)).setText("wor");
		tap(select.findViewById(R.id.searchimageView));
		CHTransitSelectAlertLocationActivity found = follow();
		ViewGroup table = found.findViewById(R.id.favlocdettablelayout);
		assertEquals(1, table.getChildCount());
		tick(found, 0);
		tap(found.findViewById(R.id.deleteselectbutton));
		CHTransitProximityAlertActivity alert = follow();
		// Back restarts the selection screen with the query as BrowseFavQuery, so the user returns
		// to the filtered list.
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted();
		assertEquals("com.solsavel.CHTransitSelectAlertLocationActivity", back.getAction());
		assertEquals("wor", back.getStringExtra("BrowseFavQuery"));
	}

	@Test
	public void stopListAlertIconOpensTheAlertForThatStopAndBackReturnsToTheStops() {
		CHTransitLoadStopsActivity stops = openStops();
		tapInRow(stops.findViewById(R.id.stoplocdettablelayout), 2, R.id.stopalertimageView);
		CHTransitProximityAlertActivity alert = follow();
		assertEquals("Rosemary at Columbia", alert.getIntent().getStringExtra("StopName"));
		// The stop's latitude is passed as a float and compared to within 0.0001 degrees.
		assertEquals(35.9143f, alert.getIntent().getFloatExtra("Latitude", 0), 0.0001f);
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted();
		assertEquals("com.solsavel.CHTransitLoadStopsActivity", back.getAction());
		assertEquals("Inbound to Franklin", back.getStringExtra("RouteDirection"));
	}

	/**
	 * Sets the box in the given row (0 is the first) directly, without a click; a row past the end
	 * gives a null child and a NullPointerException.
	 */
	private static void tick(CHTransitSelectAlertLocationActivity select, int row) {
		((CheckBox) ((ViewGroup) select.findViewById(R.id.favlocdettablelayout)).getChildAt(row).findViewById(R.id.getfavloc))
				.setChecked(true);
	}
}
