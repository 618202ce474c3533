/*
 * Drives the real-time arrivals path: from the menu to route A's stop list, then a stop's
 * arrivals, the route map, departure reminders and the reminder service. openArrivals taps a stop
 * row's arrivals icon and follows the screen it starts. storedReminder reads the reminder back by
 * agency, route, direction and stop. runReminderService starts the service and waits until it
 * stops itself. notifications lists what the notification manager holds. The names, counts and
 * messages expected here are those served by the feed server that the base class starts.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapView;

import java.time.LocalTime;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ArrivalsTest extends AppTestBase {

	private CHTransitArrivalsActivity openArrivals(CHTransitLoadStopsActivity stops, int stop) {
		tapInRow(stops.findViewById(R.id.stoplocdettablelayout), stop, R.id.viewarrivalsimageView);
		return follow();
	}

	@Test
	public void stopArrivalsShowTheNextTimesPerDirectionWithMessagesAndSharing() {
		CHTransitLoadStopsActivity stops = openStops();
		ViewGroup stopTable = stops.findViewById(R.id.stoplocdettablelayout);
		// The direction's four stops all come on the first page, so Load More finds none, and it
		// must still leave the cursor and database closed.
		assertEquals(4, stopTable.getChildCount());
		assertReleased(stops, "curstoploc");
		tap(stops.findViewById(R.id.loadmorestopbutton));
		assertEquals("No Stop Locations to load", ShadowToast.getTextOfLatestToast());
		assertReleased(stops, "curstoploc");
		assertEquals("MLK at Hillsborough", text(stopTable.getChildAt(1), R.id.stopnametextView));

		CHTransitArrivalsActivity arrivals = openArrivals(stops, 1);
		ViewGroup rows = arrivals.findViewById(R.id.stoplocdettablelayout);
		assertEquals(2, rows.getChildCount());
		String inbound = text(rows.getChildAt(0), R.id.stopnametextView);
		// Each direction row lists three arrival times as hh:mm AM/PM, each followed by a
		// four-digit vehicle ID beginning 120.
		assertTrue(inbound, inbound.matches("(?s)Direction : Inbound to Franklin +\nArrivals :\n\n"
				+ "\\d\\d:\\d\\d [AP]M VehID :120\\d\n\\d\\d:\\d\\d [AP]M VehID :120\\d\n\\d\\d:\\d\\d [AP]M VehID :120\\d"));
		assertTrue(text(rows.getChildAt(1), R.id.stopnametextView).startsWith("Direction : Outbound to Northfield"));

		// On the arrivals screen the map icon shows the route's bulletin in a dialog rather than a
		// map.
		tap(arrivals.findViewById(R.id.stopmapimageview));
		assertEquals("Detour on Rosemary Street for road work.\n\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A row's arrivals icon shares that row through a chooser that wraps an ACTION_SEND intent
		// carrying the stop name in its text.
		tapInRow(rows, 0, R.id.viewarrivalsimageView);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Stop Name : MLK at Hillsborough"));

		// Back does not just finish: it restarts the stop list with the direction it came from,
		// and Back there starts the direction screen.
		arrivals.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted();
		assertEquals("com.solsavel.CHTransitLoadStopsActivity", back.getAction());
		assertEquals("Inbound to Franklin", back.getStringExtra("RouteDirection"));
		stops.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.solsavel.CHTransitRealTimeDirectionActivity", nextStarted().getAction());
	}

	@Test
	public void routeMapsShowTheStopsAndEachPathAsARedLine() {
		CHTransitRealTimeRouteSelectionActivity routes = fromMenu(launch(), R.id.realtimearrivaltextView);
		tapInRow(routes.findViewById(R.id.realtimeroutedettablelayout), 0, R.id.realtimeroutemaprowimageView);
		CHTransitRealTimeRouteMapActivity map = follow();
		assertRouteAMap(map);
		// The route map must register for location updates while resumed and drop them while
		// paused.
		assertLocationOnlyInForeground(map);

		// The stop list's map icon leads to the same route map, so it gets the same checks.
		CHTransitLoadStopsActivity stops = openStops();
		tap(stops.findViewById(R.id.stopmapimageview));
		assertRouteAMap(follow());
	}

	private static void assertRouteAMap(CHTransitRealTimeRouteMapActivity screen) {
		MapView map = screen.map;
		// Overlay 0 holds the four stop markers, and overlays 1 and 2 are the route's two paths,
		// each of three points drawn in red. Tapping marker 2 must show that item in the screen's
		// annotation view.
		assertEquals(3, map.getOverlays().size());
		DefaultItemizedOverlay stops = (DefaultItemizedOverlay) map.getOverlays().get(0);
		assertEquals(4, stops.size());
		stops.onTap(2, map);
		assertEquals(stops.getItem(2), screen.annotation.getShownItem());
		assertEquals("Route: A", stops.getItem(0).getTitle());
		assertTrue(stops.getItem(0).getSnippet().startsWith("Stop: "));
		for (int i = 1; i < 3; i++) {
			LineOverlay path = (LineOverlay) map.getOverlays().get(i);
			assertEquals(Color.RED, path.getPaint().getColor());
			assertEquals(3, path.getData().size());
		}
	}

	@Test
	public void departureReminderKeepsTheTappedRowsDirectionVehicleAndKindAndTheAlarmStartsTheReminderService()
			throws Exception {
		CHTransitMainActivity main = launch();
		// The stand-in's inbound buses leave MLK at Northfield at even hours. A reminder 5 minutes
		// ahead needs the next one more than 5 minutes away, so let a bus that is nearer leave first.
		LocalTime now = LocalTime.now();
		if (now.getHour() % 2 == 1 && now.getHour() < 20 && now.getMinute() >= 54) {
			// The sleep ends two seconds past the next even hour. At 13:55:10 it is 3602 - 3300 -
			// 10 = 292 seconds, so the test wakes at 14:00:02.
			Thread.sleep((3602 - now.getMinute() * 60 - now.getSecond()) * 1000L);
		}
		CHTransitArrivalsActivity arrivals = openArrivals(openStops(), 0);
		ViewGroup rows = arrivals.findViewById(R.id.stoplocdettablelayout);
		String first = text(rows.getChildAt(0), R.id.stopnametextView);
		// At stop 0 the inbound row lists departures, while the outbound row lists arrivals.
		assertTrue(first, first.matches("(?s)Direction : Inbound to Franklin +\nDepartures :\n\n\\d\\d:\\d\\d [AP]M VehID :120\\d\n.*"));
		assertTrue(text(rows.getChildAt(1), R.id.stopnametextView).contains("Arrivals :"));
		// The reminder icon of row 1 must carry row 1's own direction, not the direction of row 0.
		tapInRow(rows, 1, R.id.stopalertimageView);
		assertEquals("Outbound to Northfield", nextStarted().getStringExtra("RouteDirection"));
		tapInRow(rows, 0, R.id.stopalertimageView);
		Intent reminder = nextStarted();
		assertEquals("Inbound to Franklin", reminder.getStringExtra("RouteDirection"));
		CHTransitChooseReminderActivity choose = open(reminder);
		// The reminder chooser starts on never. Choosing 5 minutes and saving stores an alert time
		// of departure minus 300000 ms, the offset 300000, the vehicle from the tapped row and the
		// departure flag true.
		assertTrue(((RadioButton) choose.findViewById(R.id.radioButtonnever)).isChecked());
		tap(choose.findViewById(R.id.radioButton5));
		tap(choose.findViewById(R.id.remindersavebutton));
		assertEquals("Departure reminder saved successfully", ShadowToast.getTextOfLatestToast());
		String[] stored = storedReminder(reminder);
		assertEquals(Long.parseLong(reminder.getStringExtra("ReminderNextDeparture")) - 300000L, Long.parseLong(stored[0]));
		assertEquals("300000", stored[1]);
		assertEquals(first.split("VehID :")[1].substring(0, 4), stored[2]);
		assertEquals("true", stored[3]);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Firing the alarm lets the receiver start the reminder service. waitUntil with a
		// condition that always holds just idles the main looper once.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitUntil(() -> true);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(CHTransitDReminderNotificationService.class.getName(), service.getComponent().getClassName());
		runReminderService(service);
		// The next departure was more than 5 minutes away, so the alert time is still ahead. The
		// service posts nothing and keeps the reminder row.
		assertTrue(notifications().isEmpty());
		assertEquals("300000", storedReminder(reminder)[1]);
	}

	@Test
	public void reminderChoicesSaveReplaceDeleteOrRefuseWhenTooLate() {
		Intent reminder = new Intent("com.solsavel.CHTransitChooseReminderActivity")
				.putExtra("RouteName", "A Martin Luther King Blvd").putExtra("RouteDirection", "Inbound to Franklin")
				.putExtra("ArrivalStopTitle", "MLK at Hillsborough").putExtra("VehicleID", "1201").putExtra("IsDeparture", "false")
				.putExtra("ReminderNextDeparture", Long.toString(Calendar.getInstance().getTimeInMillis() + 3600000L));
		// With the departure an hour ahead, both 5 and 10 minutes fit. The second save replaces
		// the first, as the preselected 10-minute button and the single row holding 600000 show.
		choose(reminder, R.id.radioButton5);
		choose(reminder, R.id.radioButton10);
		CHTransitChooseReminderActivity again = open(reminder);
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton10)).isChecked());
		assertEquals("600000", storedReminder(reminder)[1]);
		// Choosing never and saving deletes the stored reminder.
		choose(reminder, R.id.radioButtonnever);
		assertEquals(0, storedReminder(reminder).length);

		// With the departure only two minutes ahead, a 5-minute reminder is refused with a dialog,
		// and no row is written.
		reminder.putExtra("ReminderNextDeparture", Long.toString(Calendar.getInstance().getTimeInMillis() + 120000L));
		choose(reminder, R.id.radioButton5);
		assertEquals("Next Departure in less than 5 minutes.Cannot set reminder.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, storedReminder(reminder).length);
	}

	@Test
	public void reminderServiceNotifiesOnlyDueRemindersAndDropsPastOnes() {
		long now = Calendar.getInstance().getTimeInMillis();
		CHTransitDbUtilities db = new CHTransitDbUtilities(app());
		// The first reminder's alert time is a minute in the past and the second's is an hour
		// ahead. The service must notify only the past one, showing its 600000 ms offset as 10
		// minutes, delete it, and leave the future row.
		db.insertDeparturesReminderRow("chapel-hill", "CM Carrboro Mall", "", "Main at Greensboro", now - 60000L, 600000L, "1301", "true");
		db.insertDeparturesReminderRow("chapel-hill", "A Martin Luther King Blvd", "Inbound to Franklin", "MLK at Hillsborough",
				now + 3600000L, 300000L, "1201", "false");
		runReminderService(new Intent());
		assertEquals(1, notifications().size());
		Notification due = notifications().get(0);
		assertEquals("Next Departure in 10 minutes.\n Agency : chapel-hill,\n Route : CM Carrboro Mall,\n Vehicle ID : 1301,"
				+ "\n From Stop : Main at Greensboro", due.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		db.open();
		Cursor left = db.getDeparturesReminderData();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("MLK at Hillsborough", left.getString(3));
		left.close();
		db.close();
	}

	private void choose(Intent reminder, int option) {
		CHTransitChooseReminderActivity choose = open(reminder);
		tap(choose.findViewById(option));
		tap(choose.findViewById(R.id.remindersavebutton));
	}

	/** Alert time, reminder offset, vehicle and departure flag of the stored reminder for the intent's stop, or nothing. */
	private static String[] storedReminder(Intent reminder) {
		CHTransitDbUtilities db = new CHTransitDbUtilities(app());
		db.open();
		Cursor row = db.getSpecificDeparturesReminderData("chapel-hill", reminder.getStringExtra("RouteName"),
				reminder.getStringExtra("RouteDirection"), reminder.getStringExtra("ArrivalStopTitle"));
		// An empty array means no matching row. A second matching row fails the moveToNext check,
		// so replacing a reminder must not add rows.
		String[] stored = row.moveToFirst() ? new String[] { row.getString(4), row.getString(5), row.getString(7), row.getString(8) }
				: new String[0];
		assertFalse(row.moveToNext());
		row.close();
		db.close();
		return stored;
	}

	private static void runReminderService(Intent start) {
		ServiceController<CHTransitDReminderNotificationService> service =
				Robolectric.buildService(CHTransitDReminderNotificationService.class, start).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private static java.util.List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
