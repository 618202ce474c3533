/*
 * Shows every saved favorite location as a tappable marker on a map. onCreate sets up the map in
 * portrait at zoom 10 with the screen kept on, then creates the annotation view and calls
 * addPoiOverlay. addPoiOverlay reads the favorites through CHTransitDbUtilities, adds one overlay
 * item per row and centres the map on the first row. A tap listener shows the focused marker's
 * item in the shared annotation view. Back finishes the activity.
 */
package com.solsavel.chtransitservice;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

/**
 * Map of the saved favorite locations: one tappable marker per favorite, centred on the first.
 */
public class CHTransitDisplayMapActivity extends MapActivity {
	AnnotationView annotation;
	protected MapView map;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		map.getController().setZoom(10);
		// Created before addPoiOverlay runs because the tap listener registered there shows items
		// in this view.
		annotation = new AnnotationView(map);
		addPoiOverlay();
	}

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	private void addPoiOverlay()
	{
		Drawable icon = getResources().getDrawable(R.drawable.ic_marker);
		final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);
		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(this);
		try
		{
			dbnew.open();
			// Columns: 0 id, 1 name, 2 latitude, 3 longitude.
			Cursor curfavloc = dbnew.getFavoriteLocation(0);
			curfavloc.moveToFirst();
			// The loop counts rows instead of testing moveToNext; with no favorites getCount is 0,
			// the body never runs, and the map keeps its default centre.
			for (int l=0; l<curfavloc.getCount(); l++)
			{
				float klatitude = curfavloc.getFloat(2);
				float klongitude = curfavloc.getFloat(3);
				String childtitle = "Latitude : " + klatitude + " Longitude : " + klongitude;
				poiOverlay.addItem(new OverlayItem(new GeoPoint(klatitude, klongitude), curfavloc.getString(1), childtitle));
				// Only the first row sets the centre: with Home at 35.9 and Work at 35.91, the map
				// centres on Home.
				if (l == 0)
				{
					map.getController().setCenter(new GeoPoint(klatitude, klongitude));
				}
				curfavloc.moveToNext();
			}
			curfavloc.close();
			dbnew.close();
		}
		catch(Exception j)
		{
			// A failed read closes the database, and the overlay is still added with whatever
			// items were read before the failure.
			dbnew.close();
			j.printStackTrace();
		}

		poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
			public void onTap(GeoPoint pt, MapView mapView) {
				int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
				// A negative index means no marker has focus, so a tap away from the markers shows
				// nothing.
				if (lastTouchedIndex > -1)
				{
					annotation.showAnnotationView(poiOverlay.getItem(lastTouchedIndex));
				}
			}
		});
		map.getOverlays().add(poiOverlay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back only closes this map, returning to the screen that opened it.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
