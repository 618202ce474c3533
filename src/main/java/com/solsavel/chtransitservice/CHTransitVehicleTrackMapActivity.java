/*
 * Shows on a map the recent reported positions of the vehicles on one route, whose tag arrives in
 * the launching intent under "RouteTag". onCreate locks portrait, keeps the screen on, builds the
 * map and a shared annotation popup, starts user location tracking, then reads tracking rows from
 * the database and adds one bus marker per row. Each marker carries the vehicle id and route as
 * its title and a 12-hour report time with speed as its text, and tapping one shows that text in
 * the popup. onResume and onPause turn location updates on and off.
 */
package com.solsavel.chtransitservice;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

import java.util.Calendar;
import java.util.TimeZone;

public class CHTransitVehicleTrackMapActivity extends MapActivity
{

   /**
    * Read once in onCreate; used both as the database query key and in every marker title.
    */
   private String RouteTag;
    protected MapView map;
    private MyLocationOverlay myLocationOverlay;
    AnnotationView annotation;

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_layout);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        RouteTag = getIntent().getStringExtra("RouteTag");
		 
        // Must run before the next two calls, since they use map and annotation.
        setupMapView();


    	
        setupMyLocation();
        addPoiOverlay();
    }

    private void setupMapView()
    {
        map = (MapView)findViewById(R.id.map);
        map.setBuiltInZoomControls(true);
        map.getController().setZoom(10);
        // One popup for the whole map, reused by the marker tap listener.
        annotation = new AnnotationView(map);
    }

    private void setupMyLocation() {
        myLocationOverlay = new MyLocationOverlay(this, map);
        myLocationOverlay.enableMyLocation();

        // run the runnable when myLocation becomes known for the first time
        myLocationOverlay.runOnFirstFix(new Runnable() 
        {
            // Runs once on the first location fix, so the user's position overlay is only added
            // after a location is known.
            public void run() 
            {
                // show the user's location on the map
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
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so location updates stop whenever the map leaves the foreground.
        myLocationOverlay.disableMyLocation();
    }

    @Override
    public boolean isRouteDisplayed() {
        // Tells the map base class that no route line is drawn.
        return false;
    }

    private void addPoiOverlay() 
    {  
        // One icon shared by every marker in the overlay.
        Drawable icon = getResources().getDrawable(R.drawable.ic_bus);
        final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);
    
		String hrofday;
		 String minute;
		 CHTransitDbUtilities dbnew=new CHTransitDbUtilities(this);
         Cursor curvehicledetails;
         float klatitude;
         float klongitude;
         String kvehicleid;
         float ksecssincereport;
         long kloggedtime;
         long kgpstime;
         float kspeedkmhr;
         String headerstring;
         String childstring;
         Integer civilianhrofday;
		 try 
		 {
        	 dbnew.open();
        	 // Columns are read by position: 0 vehicle id, 2 latitude, 3 longitude, 4 seconds
        	 // since report, 7 speed, 8 logged time.
        	 curvehicledetails= dbnew.getvehicleTrackingData(RouteTag);
        	 curvehicledetails.moveToFirst();
        	 // With an empty cursor the loop body never runs, so no markers are added and the map
        	 // keeps its default center.
        	 for (int l=0;l<curvehicledetails.getCount();l++)
        	 {
        		 klatitude=curvehicledetails.getFloat(2);
        		 klongitude=curvehicledetails.getFloat(3);
         	     kvehicleid=curvehicledetails.getString(0);
         	     ksecssincereport=curvehicledetails.getFloat(4);
         	     kspeedkmhr=curvehicledetails.getFloat(7);
        		 kloggedtime=curvehicledetails.getLong(8);
        	     Calendar cal=Calendar.getInstance(TimeZone.getDefault());
        	     // Report time is logged time in epoch milliseconds minus report age in seconds
        	     // times 1000; for example, 500000 minus 30 s gives 470000.
        	     kgpstime=kloggedtime-(long)(ksecssincereport*1000);
        	     cal.setTimeInMillis(kgpstime);
                 headerstring="ID:" + kvehicleid + "|Route:" + RouteTag;
                  int hourofday=cal.get(Calendar.HOUR_OF_DAY);
                  int calminute= cal.get(Calendar.MINUTE);
                  // Hour 0 shows as 12, hours 1 to 9 are zero padded, 10 to 12 are kept, and 13 to
                  // 23 lose 12 and are padded, so 14 becomes "02".
                  if (hourofday == 0) {
          			hrofday = "12";
          		} else if (hourofday < 10) {
          			hrofday = "0" + (Integer.toString(hourofday));
          		} else if (hourofday <= 12) {
          			hrofday = Integer.toString(hourofday);
          		} else {
          			civilianhrofday = hourofday - 12;
          			if (civilianhrofday < 10)
          				hrofday = "0" + (civilianhrofday.toString());
          			else
          				hrofday = (civilianhrofday.toString());
          		}
         		// pad minutes below 10 with a leading zero
          		if (calminute < 10) {
          			String tempstr = Integer.toString(calminute);
          			minute = "0" + tempstr;
          		} else
          			minute = Integer.toString(calminute);
                 // Hours below 12 are AM and 12 to 23 are PM, so 14:05 shows "02:05 PM" and 00:07
                 // shows "12:07 AM".
                 if (hourofday<12)
                     childstring =  hrofday+ ":" + minute + " AM"+ "  Speed: "+Float.toString(kspeedkmhr)+ " KmHr";
                 else
                  childstring =  hrofday + ":" + minute + " PM"+ "  Speed: "+Float.toString(kspeedkmhr)+ " KmHr";
                 OverlayItem poi = new OverlayItem(new GeoPoint(klatitude, klongitude), headerstring, childstring);
                
                 poiOverlay.addItem(poi);
        		 // Only the first row centers the map.
        		 if (l==0)
        		 map.getController().setCenter(new GeoPoint(klatitude,klongitude));
        		 curvehicledetails.moveToNext();
        	 }
        	 
        	 curvehicledetails.close();
        	 dbnew.close();

         }
         catch(Exception e)
         {
        	 // On any failure the overlay is still attached below, holding whatever markers were
        	 // added before it.
        	 dbnew.close();
         	e.printStackTrace();
         }
     
        poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
            @Override
            public void onTap(GeoPoint pt, MapView mapView)
            {
                // user tapped the overlay item, let's get the index of the item they tapped
                // so we can get the overlay item (and perhaps do something with it)
                final int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
                // The index is -1 when no marker has focus, so nothing is shown then.
                if (lastTouchedIndex > -1) {
                	OverlayItem tapped = poiOverlay.getItem(lastTouchedIndex);
                	annotation.showAnnotationView(tapped);
                }
            }
        });
        map.getOverlays().add(poiOverlay);
    }

@Override
public void onDestroy( ) {
	super.onDestroy( );
	finish();
}
	
@Override
public void onStop() {
	super.onStop();
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
   super.onConfigurationChanged(newConfig);
}
	
//Back key closes the map
	@Override
	public boolean onKeyDown(int keyCode ,KeyEvent event) {    
	    boolean result;

	        // Key code 4 is the back key; finishing here and returning true consumes the press.
	        if(keyCode == 4) {
				finish();
	        	result = true; 
	        }
	        else {
	        // Every other key gets the default handling.
	        result =  super.onKeyDown(keyCode, event);
	        }
	    return result;
	}
	
}
