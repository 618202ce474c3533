/*
 * Polls the buses of route A onto the map screen and checks the ten-second polling limit. The
 * first poll must draw one marker per vehicle and centre the map on the first one. Each marker's
 * snippet must give the time of its last report, and a tapped marker must appear in the annotation
 * bubble. A second poll at once gets a refusal dialog and starts no screen, while a poll after
 * eleven seconds goes through.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.OverlayItem;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VehicleTrackingTest extends AppTestBase {

	@Test
	public void trackedRouteShowsOneBusPerVehicleAndAPollIsRefusedOnlyWithinTenSeconds() throws Exception {
		CHTransitVehicleTrackActivity routes = fromMenu(launch(), R.id.vehicletrackingtextView);
		ViewGroup table = routes.findViewById(R.id.realtimeroutedettablelayout);
		// The poll time lies somewhere between these two readings, so the report time may match
		// either one. For example, readings of 10:04:59 and 10:05:00 give 09:59 AM and 10:00 AM,
		// and either is accepted.
		long before = System.currentTimeMillis();
		tapInRow(table, 0, R.id.realtimeroutemaprowimageView);
		CHTransitVehicleTrackMapActivity map = follow();
		long after = System.currentTimeMillis();
		DefaultItemizedOverlay buses = (DefaultItemizedOverlay) map.map.getOverlays().get(0);
		assertEquals(2, buses.size());
		OverlayItem first = buses.getItem(0);
		assertEquals("ID:1201|Route:A", first.getTitle());
		assertEquals(true, first.getSnippet().endsWith("  Speed: 32.0 KmHr"));
		assertEquals(35.9330, map.map.getController().getCenter().getLatitude(), 0.0001);
		// Bus 1202 last reported 300 s before the poll.
		String reported = buses.getItem(1).getSnippet();
		assertTrue(reported, reported.startsWith(clock(before - 300000)) || reported.startsWith(clock(after - 300000)));
		buses.onTap(1, map.map);
		assertEquals(buses.getItem(1), map.annotation.getShownItem());
		assertLocationOnlyInForeground(map);

		tapInRow(table, 0, R.id.realtimeroutemaprowimageView);
		waitUntil(() -> "Vehicle GPS Data can be polled no less than every 10 seconds.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vehicle Polling", shadowOf(refused).getTitle().toString());
		waitUntil(() -> true);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Sleeping past the ten-second limit lets the next poll through.
		Thread.sleep(11000);
		tapInRow(table, 0, R.id.realtimeroutemaprowimageView);
		CHTransitVehicleTrackMapActivity again = follow();
		assertEquals(2, ((DefaultItemizedOverlay) again.map.getOverlays().get(0)).size());
	}

	/** The map's own "hh:mm AM/PM" form: hours 13 to 23 lose 12, hour 0 shows as 12. */
	private static String clock(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// For example, 00:07 prints 12:07 AM and 12:30 prints 12:30 PM.
		return String.format("%02d:%02d %s", hour > 12 ? hour - 12 : hour == 0 ? 12 : hour, cal.get(Calendar.MINUTE), hour < 12 ? "AM" : "PM");
	}
}
