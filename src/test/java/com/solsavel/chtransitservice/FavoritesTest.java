/*
 * Checks favorite locations from both screens. The manage screen pages, searches and deletes the
 * rows that addFavorites stores, and the favorites map shows one marker per row. addFavorites
 * spaces the latitudes 0.01 apart from 35.9, all at longitude -79.05, so the seventh entry sits at
 * 35.96.
 */
package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mapquest.android.maps.DefaultItemizedOverlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

	@Test
	public void manageFavoritesPagesSearchesAndDeletesOneOrTheSelectedRows() {
		addFavorites("Home", "Work", "Gym", "Library", "Park One", "Park Two", "Station");
		CHTransitManageFavoriteLocationsActivity manage = open("com.solsavel.CHTransitManageFavoriteLocationsActivity");
		ViewGroup table = manage.findViewById(R.id.favlocdettablelayout);
		// The first page shows five rows, and Load More appends the remaining two.
		assertEquals(5, table.getChildCount());
		tap(manage.findViewById(R.id.loadmorefavbutton));
		assertEquals(7, table.getChildCount());
		assertTrue(text(table.getChildAt(6), R.id.favlocdesctextView).matches("Latitude : 35.96\\d*\nLongitude : -79.05"));

		// Deleting row 0 (Home) starts the manage screen again, and the reloaded list begins with
		// Work.
		tapInRow(table, 0, R.id.favlocdelete);
		CHTransitManageFavoriteLocationsActivity reloaded = follow();
		assertEquals(6, firstInt(CHTransitDbUtilities::getCountFavoriteLocation));
		assertEquals("Work", text(((ViewGroup) reloaded.findViewById(R.id.favlocdettablelayout)).getChildAt(0), R.id.favlocnametextView));

		((TextView) reloaded.findViewById(R.id.searchfavloceditText)).setText("park");
		tap(reloaded.findViewById(R.id.searchimageView));
		CHTransitManageFavoriteLocationsActivity parks = follow();
		ViewGroup found = parks.findViewById(R.id.favlocdettablelayout);
		assertEquals(2, found.getChildCount());
		assertEquals("Park One", text(found.getChildAt(0), R.id.favlocnametextView));

		// Select-all followed by delete removes both parks, leaving 4 rows. The reloaded screen
		// then reports nothing to load.
		tap(parks.findViewById(R.id.favlocselectallcheckBox));
		tap(parks.findViewById(R.id.deleteselectbutton));
		follow();
		assertEquals(4, firstInt(CHTransitDbUtilities::getCountFavoriteLocation));
		assertEquals("No Favorite Locations to load", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoritesMapShowsAMarkerPerSavedFavorite() {
		addFavorites("Home", "Work");
		CHTransitDisplayMapActivity screen = fromMenu(launch(), R.id.viewfavoritelocationstextView);
		DefaultItemizedOverlay markers = (DefaultItemizedOverlay) screen.map.getOverlays().get(0);
		assertEquals(2, markers.size());
		assertEquals("Work", markers.getItem(1).getTitle());
		// The map centres on the first favorite, Home at 35.9, and tapping marker 1 shows Work in
		// the annotation view.
		assertEquals(35.9, screen.map.getController().getCenter().getLatitude(), 0.0001);
		markers.onTap(1, screen.map);
		assertEquals(markers.getItem(1), screen.annotation.getShownItem());
	}
}
