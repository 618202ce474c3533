/*
 * Checks the slide-in menu opened from the action-bar icon. The icon toggles a fragment tagged
 * MENU_FRAGMENT, each entry opens its screen, and Exit sends the user home and ends the process.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.security.Permission;

import org.junit.Test;

public class MenuTest extends AppTestBase {

	@Test
	public void menuIconTogglesTheMenuAndEveryEntryOpensItsScreen() {
		CHTransitMainActivity main = launch();
		shadowOf(main).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT").isVisible());
		shadowOf(main).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A second click removes the menu fragment entirely rather than hiding it.
		assertNull(main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT"));

		// fromMenu opens the menu on the given screen, taps the entry and follows the screen it
		// starts.
		assertTrue(fromMenu(main, R.id.viewfavoritelocationstextView) instanceof CHTransitDisplayMapActivity);
		assertTrue(fromMenu(launch(), R.id.managefavoritelocationtextView) instanceof CHTransitManageFavoriteLocationsActivity);
		assertTrue(fromMenu(launch(), R.id.setproximityalerttextView) instanceof CHTransitSelectAlertLocationActivity);
		assertTrue(fromMenu(launch(), R.id.realtimearrivaltextView) instanceof CHTransitRealTimeRouteSelectionActivity);
		assertTrue(fromMenu(launch(), R.id.routescheduletextView) instanceof CHTransitRouteSelectionActivity);
		CHTransitVehicleTrackActivity routes = fromMenu(launch(), R.id.vehicletrackingtextView);
		// the entries that lead to a route list reload it from the feed first
		assertEquals(5, routes.<android.view.ViewGroup>findViewById(R.id.realtimeroutedettablelayout).getChildCount());
		// the menu is on every screen
		assertTrue(fromMenu(routes, R.id.viewfavoritelocationstextView) instanceof CHTransitDisplayMapActivity);
	}

	@Test
	public void exitGoesHomeAndEndsTheProcess() {
		CHTransitMainActivity main = launch();
		shadowOf(main).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission but turns System.exit into a SecurityException that
		// carries the status. The previous manager is restored in finally so later tests are
		// unaffected.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			// The click is performed directly rather than through tap, because it ends in the
			// trapped exit and never returns normally.
			main.findViewById(R.id.exittextView).performClick();
		} catch (SecurityException trapped) {
			exit = trapped.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		// Before exiting, the app starts the home screen and finishes the activity.
		Intent home = nextStarted();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}
}
