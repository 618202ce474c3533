/*
 * Shows on a map the stops of one route direction, given by the RouteTag and RouteDirection
 * extras, as tappable markers, and draws every stored route path as a red line. The user's
 * location is added once a fix arrives. onCreate must call setupMapView first, because the other
 * setup methods use map and annotation. It then adds the stop markers and, for each distinct path
 * name in the database, one line overlay built by addLineOverlay.
 */
package com.solsavel.chtransitservice;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class CHTransitRealTimeRouteMapActivity extends MapActivity {
	private String RouteTag;
	private String RouteDirection;
	/**
	 * One shared popup, reused for whichever stop marker was tapped last.
	 */
	AnnotationView annotation;
	protected MapView map;
	private MyLocationOverlay myLocationOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) 

	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		setupMapView();
		setupMyLocation();
		addPoiOverlay();
		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(this);	
		try
		{   
			dbnew.open();
			Cursor curroutelineheader = dbnew.getdistinctRoutePath();
			curroutelineheader.moveToFirst();
			// One line overlay is added for each distinct path name row.
			for (int l=0; l<curroutelineheader.getCount(); l++)
			{
				String vpathname = curroutelineheader.getString(0);
				addLineOverlay(vpathname);
				curroutelineheader.moveToNext();
			}
			curroutelineheader.close();	
			dbnew.close();
		}
		catch(Exception j)
		{		
			dbnew.close();
			j.printStackTrace();
		}
	}

	private void setupMapView()
	{
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		// The starting zoom is 10. addPoiOverlay later centres the map on the first stop.
		map.getController().setZoom(10);
		annotation = new AnnotationView(map);
	}

	private void setupMyLocation() 
	{		
		myLocationOverlay = new MyLocationOverlay(this, map);        	
		myLocationOverlay.enableMyLocation();
		// The location overlay is added to the map only after the first fix arrives, and the zoom
		// is reset to 10 at that point.
		myLocationOverlay.runOnFirstFix(new Runnable() 
		{
			public void run() 
			{
				myLocationOverlay.getMyLocation();
				map.getController().setZoom(10);	
				map.getOverlays().add(myLocationOverlay);
			}
		});        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates run only while the map is in the foreground.
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	/**
	 * Returning false tells the map framework that no route directions are being shown.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	private void addLineOverlay(String spathname)
	{
		// Create paint for line overlay
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);

		// Create some geo point for line overlay
		List<GeoPoint> lineData = new ArrayList<GeoPoint>();
		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(this);		      	
		try
		{
			dbnew.open();
			// In each path row, columns 2 and 3 hold latitude and longitude, and rows are joined
			// in cursor order.
			Cursor curroutelinedetails = dbnew.getRoutePathData(spathname);
			curroutelinedetails.moveToFirst();
			for (int l=0; l<curroutelinedetails.getCount(); l++)
			{
				float klatitude = curroutelinedetails.getFloat(2);
				float klongitude = curroutelinedetails.getFloat(3);
				lineData.add(new GeoPoint(klatitude, klongitude));
				curroutelinedetails.moveToNext();
			} 
			curroutelinedetails.close();	
			dbnew.close();
		}
		catch(Exception j)
		{		
			dbnew.close();
			j.printStackTrace();
		}
		// Create line overlay
		LineOverlay lineOverlay = new LineOverlay(paint);
		lineOverlay.setData(lineData);
		map.getOverlays().add(lineOverlay);
	}

	private void addPoiOverlay() 
	{
		Drawable icon = getResources().getDrawable(R.drawable.ic_downarrow);		
		final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);					
		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(this);
		try
		{ 
			//Connect with the local database to retrieve the records
			dbnew.open();
			// In each stop row, column 0 holds the stop title, column 1 the latitude and column 2
			// the longitude.
			Cursor currouteheaderdetails = dbnew.getrouteConfigDetailMap(RouteTag, RouteDirection,null);
			currouteheaderdetails.moveToFirst();                         	 

			//Loop through the records to display them
			for (int l=0; l<currouteheaderdetails.getCount(); l++)
			{
				float klatitude = currouteheaderdetails.getFloat(1);
				float klongitude = currouteheaderdetails.getFloat(2);
				String kstoptitle = currouteheaderdetails.getString(0);
				String headertitle = "Route: " + RouteTag;
				String childtitle =  "Stop: " + kstoptitle;
				OverlayItem poi = new OverlayItem(new GeoPoint(klatitude, klongitude), headertitle, childtitle);
				poiOverlay.addItem(poi);

				// The map is centred on the first stop only.
				if (l == 0)
				{
					map.getController().setCenter(new GeoPoint(klatitude, klongitude));
				}
				currouteheaderdetails.moveToNext();				
			} //main for

			currouteheaderdetails.close();	
			dbnew.close();
		}
		catch(Exception j)
		{
			dbnew.close();
			j.printStackTrace();
		}	           


		// Set a tap listener to show an annotation
		poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
			public void onTap(GeoPoint pt, MapView mapView) {
				// Check for last tapped item
				int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
				if (lastTouchedIndex > -1) 
				{
					OverlayItem tapped = poiOverlay.getItem(lastTouchedIndex);
					annotation.showAnnotationView(tapped);
				}
			}
		});
		map.getOverlays().add(poiOverlay);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		this.finish();		
	}

	public void onStop(){
		super.onStop();

	}		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back just finishes this screen and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
