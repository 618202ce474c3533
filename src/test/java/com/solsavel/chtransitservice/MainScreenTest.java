/*
 * Exercises the launcher screen: the message board filled from route bulletins, the repeating
 * reminder alarm, the rate dialog, and saving the current position as a favorite.
 * acceptDisclaimerAndFix taps Save Current Location, accepts the disclaimer and feeds a GPS fix to
 * the location manager. saveScreenAfterFix follows the save screen that the fix starts, which
 * receives the coordinates as extras.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	@Test
	public void launcherShowsRouteBulletinsSchedulesTheReminderAlarmAndKeepsBack() {
		CHTransitMainActivity main = launch();
		assertEquals("Message Board", ((TextView) main.findViewById(R.id.textViewfiller1)).getText().toString());
		TextView board = main.findViewById(R.id.textViewfiller2);
		waitUntil(() -> board.getText().toString().startsWith("Route Name : "));
		assertEquals("Route Name : A Martin Luther King Blvd\n\nDetour on Rosemary Street for road work."
				+ "\n\nAffected Stops : \n\nRosemary at Columbia\nFranklin at Henderson\n", board.getText().toString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The alarm repeats every 30000 ms and fires a broadcast whose action names the reminder
		// receiver.
		assertEquals(30000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		assertEquals("com.solsavel.CHTransitDReminderNotificationReceiver",
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

		// Back is consumed on the main screen and leaves it running.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());

		// Home and back again: the board goes on showing bulletins.
		controller(main).pause().stop();
		// The board is cleared before returning, so the wait can only pass if bulletins are shown
		// again after the restart.
		board.setText("");
		controller(main).restart().start().resume();
		waitUntil(() -> board.getText().toString().startsWith("Route Name : "));
	}

	@Test
	public void bulletinMessagesListAffectedStopsOnlyWhenTheFeedNamesThem() {
		CHTransitGlobalVariables board = new CHTransitGlobalVariables();
		CHTransitFeedUtilities feed = new CHTransitFeedUtilities(new CHTransitDbUtilities(app()), board);
		// Route A's bulletin names two stops. CM's bulletin names none, so the count drops back to
		// 0. D has no bulletin and gets the default text.
		feed.MessagesRoutesWrapper("A");
		assertEquals(2, board.MessagesStopsListCount);
		feed.MessagesRoutesWrapper("CM");
		assertEquals("Service ends early on game days.", board.MessageText);
		assertEquals(0, board.MessagesStopsListCount);
		feed.MessagesRoutesWrapper("D");
		assertEquals("No messages published at this time.", board.MessageText);
	}

	@Test
	public void rateAppOpensTheStoreOnYesAndClosesOnNo() {
		CHTransitMainActivity main = launch();
		tap(main.findViewById(R.id.rateimageView));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate App", shadowOf(rate).getTitle().toString());
		// No dismisses the dialog, while Yes starts ACTION_VIEW on ProjectConstant.App_Link.
		tap(rate.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(rate.isShowing());

		tap(main.findViewById(R.id.rateimageView));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(ProjectConstant.App_Link, store.getDataString());
	}

	@Test
	public void currentLocationIsSavedAsANamedFavorite() {
		CHTransitSaveFavoriteLocationActivity save = saveScreenAfterFix(35.9127, -79.0533);
		// The fix reaches the save screen as a float extra, hence the float comparison with no
		// tolerance.
		assertEquals(35.9127f, save.getIntent().getFloatExtra("FavoriteLatitude", 0), 0f);
		((TextView) save.findViewById(R.id.FavNameedittext)).setText("Home");
		tap(save.findViewById(R.id.favsavebutton));
		assertEquals("Favorite Location saved successfully.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		CHTransitDbUtilities db = new CHTransitDbUtilities(save);
		db.open();
		Cursor saved = db.getFavoriteLocation(0);
		assertTrue(saved.moveToFirst());
		assertEquals("Home", saved.getString(1));
		assertEquals(-79.0533f, saved.getFloat(3), 0.0001f);
		saved.close();
		db.close();
	}

	@Test
	public void savingIsRefusedForAnEmptyNameARepeatedNameAndAZeroFix() {
		CHTransitSaveFavoriteLocationActivity save = saveScreenAfterFix(35.9, -79.0);
		TextView name = save.findViewById(R.id.FavNameedittext);
		tap(save.findViewById(R.id.favsavebutton));
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		name.setText("Work");
		tap(save.findViewById(R.id.favsavebutton));
		// A second save under the same name, Work, is refused by the duplicate-name check.
		tap(save.findViewById(R.id.favsavebutton));
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());

		Intent zero = new Intent("com.solsavel.CHTransitSaveFavoriteLocationActivity");
		// Opened without coordinate extras, the save screen refuses to save the position.
		CHTransitSaveFavoriteLocationActivity nowhere = open(zero);
		((TextView) nowhere.findViewById(R.id.FavNameedittext)).setText("Nowhere");
		tap(nowhere.findViewById(R.id.favsavebutton));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not a valid location."));

		CHTransitMainActivity main = launch();
		// A fix at 0,0 is refused on the main screen with a toast.
		acceptDisclaimerAndFix(main, 0, 0);
		assertEquals("Could not acquire geo location.Position cannot be saved.", ShadowToast.getTextOfLatestToast());

		// With location turned off, the main screen reports that no provider is active.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		CHTransitMainActivity off = launch();
		tap(off.findViewById(R.id.savecurrentlocationView));
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
	}

	private CHTransitSaveFavoriteLocationActivity saveScreenAfterFix(double lat, double lon) {
		acceptDisclaimerAndFix(launch(), lat, lon);
		return follow();
	}

	private static void acceptDisclaimerAndFix(CHTransitMainActivity main, double lat, double lon) {
		tap(main.findViewById(R.id.savecurrentlocationView));
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DISCLAIMER:Save Current Location", shadowOf(disclaimer).getTitle().toString());
		tap(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idles the main looper once so the simulated fix is delivered.
		waitUntil(() -> true);
	}
}
