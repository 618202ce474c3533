/*
 * Checks the route schedule screens and the HTML timetable behind them. The first test reaches
 * route A's detail screen from the main menu. It shows that an unreachable feed leaves that screen
 * open with a failure toast, then opens the schedule and reads the HTML given to the WebView. The
 * second test calls the feed utilities directly and checks that loading a route more than once
 * still gives one heading per stop. The third checks paging of the route list and search by name.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RouteScheduleTest extends AppTestBase {

	@Test
	public void routeScheduleShowsTheFeedTimetableAndBackReturnsToTheDetails() throws Exception {
		CHTransitRouteSelectionActivity routes = fromMenu(launch(), R.id.routescheduletextView);
		tapInRow(routes.findViewById(R.id.realtimeroutedettablelayout), 0, R.id.realtimeroutemaprowimageView);
		CHTransitRouteDetailSelectionActivity detail = follow();
		assertEquals("Route Name : A Martin Luther King Blvd",
				((TextView) detail.findViewById(R.id.RouteNametextView)).getText().toString());
		Spinner directions = detail.findViewById(R.id.Routedirectionspinner);
		assertEquals(2, directions.getCount());
		assertEquals("Inbound to Franklin", directions.getSelectedItem());
		assertEquals(2, ((Spinner) detail.findViewById(R.id.Routeserviceclassspinner)).getCount());

		// With the feed out of reach the schedule is not opened, and the screen says so.
		String feedPort = System.getProperty("http.proxyPort");
		// The feed is reached through Java's HTTP proxy settings. The proxy is pointed at a free
		// loopback port whose socket closes when this block ends, so nothing listens there and the
		// schedule request fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			tap(detail.findViewById(R.id.buttonroutedetailscalendar));
			// The toast is awaited rather than read at once, because it appears only after the
			// request has failed.
			waitUntil(() -> "Failed to load Schedule Calendar".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The old port is restored even if the wait fails, so the second tap below reaches the
			// feed.
			System.setProperty("http.proxyPort", feedPort);
		}
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(detail.isFinishing());

		tap(detail.findViewById(R.id.buttonroutedetailscalendar));
		CHTransitScheduleWebViewActivity schedule = follow();
		// This is the page handed to loadDataWithBaseURL: stop titles sit in blue header cells and
		// times in brown data cells.
		String html = shadowOf((WebView) schedule.findViewById(R.id.ScheduleWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Direction : Inbound to Franklin"));
		assertTrue(html.contains("<tr><th><font color=\"blue\">MLK at Northfield</font></th><th><font color=\"blue\">"
				+ "MLK at Hillsborough</font></th>"));
		assertTrue(html.contains("<tr><td><font color=\"brown\">06:00:00</font></td><td><font color=\"brown\">06:05:00"));
		// Pieces minus one counts the data rows: two trips split the page into three pieces around
		// <tr><td>. Eight trips are expected here.
		assertEquals(8, html.split("<tr><td>").length - 1);

		schedule.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted();
		// Back returns to the detail screen of the same route, named by RouteTag.
		assertEquals("com.solsavel.CHTransitRouteDetailSelectionActivity", back.getAction());
		assertEquals("A", back.getStringExtra("RouteTag"));
	}

	@Test
	public void scheduleTableHasOneHeadingPerStopOnEveryVisitAndOneRowPerTrip() {
		CHTransitFeedUtilities feed = new CHTransitFeedUtilities(new CHTransitDbUtilities(app()), new CHTransitGlobalVariables());
		feed.RoutesScheduleWrapper("A");
		feed.RoutesScheduleWrapper("A");
		// The short wrapper runs twice before the direction-specific one, so headings added again
		// on each load would push the count above four.
		feed.RoutesScheduleWrapper("A", "Inbound to Franklin", "sat", "2026");
		String html = feed.Preparehtmlschedule("A", "A", "Inbound to Franklin", "sat", "2026");
		// Four <th> cells give one heading per stop, and the page must end with the 09:00 and
		// 15:00 trips, four cells each.
		assertEquals(4, html.split("<th>").length - 1);
		assertTrue(html.endsWith("<tr><td><font color=\"brown\">09:00:00</font></td><td><font color=\"brown\">09:05:00</font></td>"
				+ "<td><font color=\"brown\">09:11:00</font></td><td><font color=\"brown\">09:15:00</font></td>"
				+ "</tr><tr><td><font color=\"brown\">15:00:00</font></td><td><font color=\"brown\">15:05:00</font></td>"
				+ "<td><font color=\"brown\">15:11:00</font></td><td><font color=\"brown\">15:15:00</font></td></tr></table></html>"));
	}

	@Test
	public void routeListPagesFiveAtATimeAndSearchFiltersByName() {
		CHTransitRouteSelectionActivity routes = fromMenu(launch(), R.id.routescheduletextView);
		ViewGroup table = routes.findViewById(R.id.realtimeroutedettablelayout);
		assertEquals(5, table.getChildCount());
		tap(routes.findViewById(R.id.loadmorerealtimeroutebutton));
		// The first page holds five routes, and one more load adds the remaining two; a further
		// load finds nothing left and only shows a toast.
		assertEquals(7, table.getChildCount());
		assertReleased(routes, "currouteloc");
		assertEquals("NS North South", text(table.getChildAt(6), R.id.realtimeroutenametextView));
		tap(routes.findViewById(R.id.loadmorerealtimeroutebutton));
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());

		((TextView) routes.findViewById(R.id.searchrouteeditText)).setText("jones");
		tap(routes.findViewById(R.id.searchrouteimageView));
		CHTransitRouteSelectionActivity found = follow();
		ViewGroup hits = found.findViewById(R.id.realtimeroutedettablelayout);
		assertEquals(1, hits.getChildCount());
		assertEquals("J Jones Ferry", text(hits.getChildAt(0), R.id.realtimeroutenametextView));
		// The result screen keeps the query in its search box.
		assertEquals("jones", ((TextView) found.findViewById(R.id.searchrouteeditText)).getText().toString());
		assertReleased(found, "currouteloc");

		((TextView) found.findViewById(R.id.searchrouteeditText)).setText("no such route");
		tap(found.findViewById(R.id.searchrouteimageView));
		// A search with no match still opens a result screen, and that screen reports that there
		// are no routes.
		follow();
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());
	}
}
