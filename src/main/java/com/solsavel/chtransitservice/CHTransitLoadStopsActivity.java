/*
 * Lists the stops of one route and direction, optionally filtered by a search text, in batches of
 * five rows read from the local database, and leads from a chosen stop to arrivals, a proximity
 * alert or the route map. onCreate shows the first batch and the Load More button appends more,
 * both passing maxpid (column 0 of the last row shown) to getrouteConfigDetail and placing rows
 * from prevtagguiindex on. Each added row stores its data in allstrings and its two buttons in
 * parallel lists, so a click finds its row by list index. Network-backed steps run in AsyncTask
 * subclasses that share the dialog field, and each opens its next screen only on success while the
 * dialog is still showing.
 */
package com.solsavel.chtransitservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Expects the extras RouteTag, RouteName, RouteDirection and optionally BrowseStopQuery; the
 * screens it opens by action string are handed back whichever of these they need, and several of
 * those paths finish this instance.
 */
public class CHTransitLoadStopsActivity extends Activity {
	private TableLayout stoptablelayout;
	private TextView headertextview;
	private TextView searchedittext;
	private ImageView searchimageview;
	private Button LoadMorebt;
	private String RouteTag;
	private String RouteName;
	private String StopQuery;
	private String RouteDirection;
	private String ArrivalStopTag;
	private String ArrivalStopTitle;
	private CHTransitDbUtilities dbnew;
	private Cursor curstoploc;
	private ImageView RouteMapbt;
	/**
	 * Hold each row's alert and arrival buttons in the order rows were added, so a button's index
	 * equals the index of that row's data in allstrings.
	 */
	private final ArrayList<ImageView> allsetAlertImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetArrivalsImageViews = new ArrayList<ImageView>();
	/**
	 * One entry per row: route tag, direction title, stop tag, stop title, stop id, latitude,
	 * longitude and the row's column-0 key, all as strings; latitude, longitude and key are parsed
	 * back when the alert button is used.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	/**
	 * Shared by the three tasks: each onPreExecute replaces it, and the matching onPostExecute
	 * dismisses whichever dialog it refers to at that time.
	 */
	private ProgressDialog dialog;
	/**
	 * Column-0 value of the last row added; starts at 0 and is passed to getrouteConfigDetail on
	 * every load.
	 */
	private int maxpid=0;
	/**
	 * Table position of the row being added, while prevtagguiindex is where the next batch starts.
	 * Example: the first batch fills positions 0 to 4 and sets prevtagguiindex to 5, so a second
	 * batch fills 5 to 9.
	 */
	private int tagguiindex=0;
	private int prevtagguiindex=0;
	/**
	 * Handed, with a new database helper, to each feed utility built in the tasks.
	 */
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables(); 
	/**
	 * Picks the screen PrepareRouteData opens: 0 route selection, 1 vehicle tracking, 2 real-time
	 * route selection; the menu sets it just before starting the task.
	 */
	private int ActivityFlag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoplocations_layout);
		allstrings.clear();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Extras from the launching intent; the search, alert, arrivals and back paths all pass
		// these values on again.
		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		StopQuery = getIntent().getStringExtra("BrowseStopQuery");
		allsetAlertImageViews.clear();
		allgetArrivalsImageViews.clear();
		// Initialize values
		searchedittext=(TextView) findViewById(R.id.searchstoploceditText);
		searchedittext.setText(StopQuery);
		
		searchimageview=(ImageView) findViewById(R.id.searchstopimageView);
		
		headertextview =(TextView) findViewById(R.id.stoplocationstextView);
		// String concatenation turns a missing extra into the text null in this header.
		headertextview.setText("Stops for Route : "+RouteName+" and Direction : "+ RouteDirection);
		stoptablelayout = (TableLayout) findViewById(R.id.stoplocdettablelayout);
		
		int l=0;
		try{
			dbnew = new CHTransitDbUtilities(this);
			dbnew.open();
			// An empty or missing query loads unfiltered stops by passing null instead of the
			// text.
			if(StopQuery!=null && !StopQuery.equalsIgnoreCase("")){
			 curstoploc = dbnew.getrouteConfigDetail(RouteTag,RouteDirection,maxpid,StopQuery);
			
			}else{
				 curstoploc = dbnew.getrouteConfigDetail(RouteTag,RouteDirection,maxpid,null);
			}
			// Reads five rows without checking the cursor count: when fewer remain, reading past
			// the last row throws and the catch ends the batch. l holds the index being read,
			// which equals the number of rows already added, so the toast appears only when not
			// even the first row existed.
			curstoploc.moveToFirst();
			final int batchsize=5;
			for(int k=0;k<batchsize;k++){
				l=k;
				String vroutetag=curstoploc.getString(1);
				String vdirectiontitle=curstoploc.getString(2);
				String vstoptag=curstoploc.getString(3);
				String vstoptitle=curstoploc.getString(4);
				String vstopid=curstoploc.getString(5);
				float vlatitude=curstoploc.getFloat(6);
				float vlongitude=curstoploc.getFloat(7);
			// Taken from each row in turn so that after the loop it holds the key of the last row
			// added.
			maxpid=curstoploc.getInt(0);
			tagguiindex=prevtagguiindex+k;
			makeAgencyListTagGUI(vroutetag, vdirectiontitle, vstoptag, vstoptitle, vstopid, vlatitude, vlongitude, maxpid, tagguiindex);
			curstoploc.moveToNext();	
			}
			// Reached only when all five rows were read; a throw partway skips it.
			prevtagguiindex=tagguiindex+1;
			curstoploc.close();
			dbnew.close();
		}catch(Exception e){
			// The cursor is null here when the query itself threw.
			if (curstoploc != null) curstoploc.close();
			dbnew.close();
			if(l==0){
			Toast.makeText(getApplicationContext(), "No Stop Locations to load",Toast.LENGTH_SHORT).show();
			}
		}
		
		// Handler for searched Stop
		searchimageview.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Searching restarts this activity with the typed text rather than filtering in
				// place, so the new instance begins with maxpid 0 and an empty table.
				StopQuery=searchedittext.getText().toString();
				Intent i = new Intent("com.solsavel.CHTransitLoadStopsActivity");
		        i.putExtra("BrowseStopQuery", StopQuery);  
		        i.putExtra("RouteTag", RouteTag);
			    i.putExtra("RouteName", RouteName);	
			    i.putExtra("RouteDirection", RouteDirection);	
			    startActivity(i);
			    finish();

			}
		});
		
		//Button for Loading More Stops
		LoadMorebt = (Button) findViewById(R.id.loadmorestopbutton);
		LoadMorebt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same batch read as onCreate, continuing from the maxpid and prevtagguiindex the
				// previous batch left; m plays the role of l, so the toast appears only when this
				// batch yields no row.
				int m=0;
				try{
					dbnew = new CHTransitDbUtilities(CHTransitLoadStopsActivity.this);
					dbnew.open();
					if(StopQuery!=null && !StopQuery.equalsIgnoreCase("")){
					 curstoploc = dbnew.getrouteConfigDetail(RouteTag,RouteDirection,maxpid,StopQuery);
					
					}else{
						 curstoploc = dbnew.getrouteConfigDetail(RouteTag,RouteDirection,maxpid,null);
					}
					curstoploc.moveToFirst();
					final int batchsize1=5;
					for(int k=0;k<batchsize1;k++){
						m=k;
						String vroutetag=curstoploc.getString(1);				
						String vdirectiontitle=curstoploc.getString(2);		
						String vstoptag=curstoploc.getString(3);		
						String vstoptitle=curstoploc.getString(4);		
						String vstopid=curstoploc.getString(5);		
						float vlatitude=curstoploc.getFloat(6);			
						float vlongitude=curstoploc.getFloat(7);	
						maxpid=curstoploc.getInt(0);
						tagguiindex=prevtagguiindex+k;
						makeAgencyListTagGUI(vroutetag, vdirectiontitle, vstoptag, vstoptitle, vstopid, vlatitude, vlongitude, maxpid, tagguiindex);   
					
						curstoploc.moveToNext();	
					}
					prevtagguiindex=tagguiindex+1;
					curstoploc.close();
					dbnew.close();
				}catch(Exception e){
					if (curstoploc != null) curstoploc.close();
					dbnew.close();
					if(m==0){
					Toast.makeText(getApplicationContext(), "No Stop Locations to load",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		RouteMapbt =(ImageView) findViewById(R.id.stopmapimageview);
		RouteMapbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Preparing route map data before opening the route map
				PrepareRouteMapData prmd = new PrepareRouteMapData(CHTransitLoadStopsActivity.this);
				// The fetch runs off the UI thread and the map screen opens from onPostExecute.
				prmd.execute();			

			}
		});

	    
	}
	
	
	// Method to dynamically add UI elements
	private void makeAgencyListTagGUI(String sroutetag,String sdirectiontitle,String sstoptag, String sstoptitle, String sstopid,float slatitude,float slongitude, int pkid, int index ){
	
		
		// Creating a row layout for every stop
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		StringUtils su = new StringUtils();
		String paddedstoptitle;
		// Titles shorter than 100 characters are right-padded with spaces to exactly 100; longer
		// ones are kept as they are.
		if(sstoptitle.length()< 100){
			paddedstoptitle = su.padRight(sstoptitle,100);
		}else{
			paddedstoptitle = sstoptitle;
		}
		View newStopLoclistView = inflater.inflate(R.layout.stoplocationsrow_layout, null);
		ImageView vehicleid = (ImageView) newStopLoclistView.findViewById(R.id.stoprowimageView);
		vehicleid.setImageResource(R.drawable.busstopsicon);
		TextView stopnametv = (TextView) newStopLoclistView.findViewById(R.id.stopnametextView);
		stopnametv.setText(paddedstoptitle);
		
		// Creating instances of image buttons and saving to array
		ImageView  setAlertbt = (ImageView) newStopLoclistView.findViewById(R.id.stopalertimageView);
		// Added in the same call that appends the row's strings at the end, which keeps the three
		// lists aligned by index.
		allsetAlertImageViews.add(setAlertbt); 
		ImageView getArrivalbt = (ImageView) newStopLoclistView.findViewById(R.id.viewarrivalsimageView);
		allgetArrivalsImageViews.add(getArrivalbt); 
		
		
		// index is prevtagguiindex plus the row's place in its batch, so each new row goes after
		// those already in the table.
		stoptablelayout.addView(newStopLoclistView,index);
		
		setAlertbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// A view's findViewById returns the view itself when its id matches, so bt is
					// the clicked button and its position in the list selects the row's strings.
					ImageView bt =(ImageView) v.findViewById(R.id.stopalertimageView);
					int k = allsetAlertImageViews.indexOf(bt);
					String[] stemp;
					stemp = allstrings.get(k);
					String s = stemp[0];
					String s1 = stemp[1]; 
					String s2 = stemp[2];
					String vstoptitle = stemp[3]; 
					String s3 = stemp[4];
					float vlatitude = Float.parseFloat(stemp[5]); 
					float vlongitude = Float.parseFloat(stemp[6]);
					int vid = Integer.parseInt(stemp[7]); 			
				
					
					// Opens the alert screen with the stop's name, position and key plus the route
					// extras and ActivityFlag 1; this screen then finishes.
					Intent i = new Intent("com.solsavel.CHTransitProximityAlertActivity");
	
					
			         i.putExtra("BrowseStopQuery", StopQuery);
			         i.putExtra("RouteDirection", RouteDirection);
			         i.putExtra("RouteName", RouteName);
			         i.putExtra("RouteTag", RouteTag);
			         i.putExtra("ActivityFlag", 1);
			         i.putExtra("StopName", vstoptitle);
			         i.putExtra("Latitude", vlatitude);
			         i.putExtra("Longitude", vlongitude);
			         i.putExtra("PKID", vid);
	
			         startActivity(i);
			         finish();

			}
		});
		
		getArrivalbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					ImageView bt =(ImageView) v.findViewById(R.id.viewarrivalsimageView);
					int k = allgetArrivalsImageViews.indexOf(bt);
					String[] stemp;
					stemp = allstrings.get(k);
					// Kept in fields rather than passed to the task because both doInBackground
					// and onPostExecute of PrepareArrivalData read them; a second click before the
					// task ends replaces them.
					ArrivalStopTag = stemp[2]; 
					ArrivalStopTitle = stemp[3]; 
					PrepareArrivalData prd = new PrepareArrivalData(CHTransitLoadStopsActivity.this);
					prd.execute();			

			}
		});
		
	   // Appended after the listeners are set; they read it only at click time, when it already
	   // sits at the same index as the row's buttons.
	   String[] tmp = {sroutetag,sdirectiontitle,sstoptag,sstoptitle,sstopid,Float.toString(slatitude),Float.toString(slongitude),Integer.toString(pkid)};	
	   allstrings.add(tmp);
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	  }
	 
	  @Override
	public void onPause() {
	    super.onPause();
	  }
	  
	  @Override
	  public void onDestroy() {
		  super.onDestroy();
		  finish();
	  }
	  @Override
	  public void onStop(){
		  super.onStop();
	  }
	  
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	  	 super.onConfigurationChanged(newConfig);
	  }
	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
	    	
	    	// API levels above 10 show a single action-bar item that toggles the menu fragment;
	    	// older levels inflate the XML menu handled by the switch in MenuChoice.
	    	if(Build.VERSION.SDK_INT > 10){
	    		CreateMenu(menu);
	    	}else{
	    		MenuInflater inflater = getMenuInflater();
	        	inflater.inflate(R.menu.actransit_menu, menu); 
	    	}
	    	return true;
	    }
	    
	    // Declaring Options Menu and MEnu Actions
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void CreateMenu(Menu menu)
	    {
	        MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
	        {
	          mnu_exit.setIcon(R.drawable.menuicon);
	          mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        }
	        
	    }
	    
	    @Override
		public boolean onOptionsItemSelected(MenuItem item){
			return MenuChoice(item); 
		}
				
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private boolean MenuChoice(MenuItem item){
			  if(Build.VERSION.SDK_INT > 10){
				// With no fragment under this tag, findFragmentByTag gives null and isVisible
				// throws, and the catch then adds the fragment, so the first press opens the menu.
				CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				try{
				      // A visible menu is removed, otherwise a new one is added over the content
				      // view, so each press toggles it.
				      if (menufragment.isVisible()) {
				          FragmentManager fragmentManager = getFragmentManager();
				          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				          fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				          fragmentTransaction.remove(menufragment);
				          fragmentTransaction.commit();
				          return true;
				        }
				      else{
				          FragmentManager fragmentManager = getFragmentManager();
				          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				          fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				          CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
				          fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				          fragmentTransaction.commit();
				          return true;
				        }
				} catch(Exception e){
					FragmentManager fragmentManager = getFragmentManager();
			         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			         fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			         CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
			         fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
			         fragmentTransaction.commit();
			         return true;
				}
			       	    		
		}else{
				switch (item.getItemId())
			    {
			   	//Route Arrivals
		       case R.id.rtarrivals:
		        	 // Each route-based choice sets ActivityFlag before starting the task, since
		        	 // onPostExecute reads it to pick the destination.
		        	 ActivityFlag=2;
		        	 PrepareRouteData prdd = new PrepareRouteData(CHTransitLoadStopsActivity.this);
		        	 prdd.execute();
			         return true;
		         //Manage Favorite Locations
		       case R.id.managefavorites:
		        	Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
		        	startActivity(i);
		        	finish();
		         return true;
		         //View Favorite Locations
		       case R.id.viewfavorites:
		        	Intent a = new Intent("com.solsavel.CHTransitDisplayMapActivity");
		        	startActivity(a);
		         return true;
		         //Set Proximity Alerts
		       case R.id.setproximityalert:
		         	Intent b = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
		         	startActivity(b);
		         	finish();
		         return true;
		         // Route Schedule
		       case R.id.routeschedule:
		        	ActivityFlag=0;
		         	PrepareRouteData prod = new PrepareRouteData(CHTransitLoadStopsActivity.this);
		        	prod.execute();
		         return true;
		         //Vehicle Tracking
		       case R.id.vehicletracking:
		         	ActivityFlag=1;
		         	PrepareRouteData pd = new PrepareRouteData(CHTransitLoadStopsActivity.this);
		        	pd.execute();
		         return true;
		          
		         //Exit
		       case R.id.exit:
		        	// Brings up the home screen, finishes this activity and ends the process, so
		        	// the return below is not reached.
		        	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		  			homeIntent.addCategory( Intent.CATEGORY_HOME );
		  			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			startActivity(homeIntent);
		  			finish(); 
		  			System.exit(0);
		           return true;
			    }
			    return false;
			    }
		       
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)  
		{
			boolean retVal;
			// Back opens the direction screen for the same route instead of the previous activity,
			// and finishes this one; other keys keep their default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK){
						Intent i = new Intent("com.solsavel.CHTransitRealTimeDirectionActivity");
			        	i.putExtra("RouteTag", RouteTag);
				        i.putExtra("RouteName", RouteName);	
				        startActivity(i);
				        finish();	
				        retVal=true;
						
				}
				else{
					retVal= super.onKeyDown(keyCode, event);
				}
				  
				return retVal;
		}

	    
	    
	    // Task class to prepare Arrival data 
		private class PrepareArrivalData extends AsyncTask<Void, Object, String>{
		     
		    /**
		     * Set to Failure by either catch; the outer Throwable catch also covers errors that
		     * are not Exceptions.
		     */
		    private String task="Success"; 
		    private CHTransitLoadStopsActivity activityref;

		    public PrepareArrivalData(CHTransitLoadStopsActivity activityref){
		    	this.activityref=activityref;
		    } 
		    
			
			@Override
			protected void onPreExecute(){
			    // Stored in the outer field so onPostExecute can dismiss it through activityref.
			    dialog = new ProgressDialog(activityref);
			    dialog.setMessage("Loading Arrivals Data..Please Wait");
			    dialog.show();
			    
		 	}

			@Override
			protected String doInBackground(Void... arg0) {
				// Initializing DB
				CHTransitFeedUtilities parrivalfeedobj;
				try{
					try{
						// Assigns the shared dbnew field from the worker thread with a new helper.
						dbnew = new CHTransitDbUtilities(CHTransitLoadStopsActivity.this);
						parrivalfeedobj = new CHTransitFeedUtilities(dbnew, gvref);
						parrivalfeedobj.PredictionsWrapper(RouteTag,ArrivalStopTag,RouteName,ArrivalStopTitle);
						}
				     catch(Exception e){
				    	 e.printStackTrace();
				    	 task = "Failure";
				     }
				}catch(Throwable e){
					task = "Failure";
					
				}
					// "Failure" after a failed fetch keeps this screen open with a message; otherwise
					// onPostExecute moves on to the arrivals screen.
					return task;
					
			}
			
			@Override
		    protected void onProgressUpdate(Object... values) {
		 	    super.onProgressUpdate(values);
		 	}
		    
			@Override
			protected void onPostExecute(String result) {
		 	 // The result is checked only while the dialog is still showing; if it was already
		 	 // dismissed, the arrivals screen opens whatever the result.
		 	 if (activityref.dialog.isShowing()) {
				 activityref.dialog.dismiss();
		 	 if (!result.equals("Success")) {
		 	 	Toast.makeText(getApplicationContext(), "Failed to load Arrivals", Toast.LENGTH_SHORT).show();
		 	 	return;
		 	 }
				  					  			  	
				}	  
		      // Passes the selected stop together with the route and query extras to the arrivals
		      // screen.
		      Intent i = new Intent("com.solsavel.CHTransitArrivalsActivity");
		      i.putExtra("RouteTag", RouteTag);
		      i.putExtra("RouteName", RouteName);
		      i.putExtra("ArrivalStopTag", ArrivalStopTag);
		      i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
		      i.putExtra("RouteDirection", RouteDirection);
		      i.putExtra("BrowseStopQuery", StopQuery);
		      startActivity(i);
		      finish();
			}
			
		}


	    // Task class to prepare Route data 
		private class PrepareRouteData extends AsyncTask<Void, Object, String>{
		     
		    private String task="Success"; 
		    private CHTransitLoadStopsActivity activityref;

		    public PrepareRouteData(CHTransitLoadStopsActivity activityref){
		    	this.activityref=activityref;
		    } 
		    
			
			@Override
			protected void onPreExecute(){
			    dialog = new ProgressDialog(activityref);
			    dialog.setMessage("Loading Route List..Please Wait");
			    dialog.show();
			    
		 	}

			@Override
			protected String doInBackground(Void... arg0) {
				// Initializing DB
				CHTransitFeedUtilities prouteobj;
				try{
					try{
						dbnew = new CHTransitDbUtilities(CHTransitLoadStopsActivity.this);
						prouteobj = new CHTransitFeedUtilities(dbnew, gvref);
						// Loads the route list with a null argument before any of the route
						// screens opens.
						prouteobj.RoutesWrapper(null);
						}
				     catch(Exception e){
				    	 e.printStackTrace();
				    	 task = "Failure";
				     }
				}catch(Throwable e){
					task = "Failure";
					
				}
					// The screen chosen by ActivityFlag opens only after the routes loaded.
					return task;
					
			}
			
			@Override
		    protected void onProgressUpdate(Object... values) {
		 	    super.onProgressUpdate(values);
		 	}
		    
			@Override
			protected void onPostExecute(String result) {
		 	 if (activityref.dialog.isShowing()) {
				 activityref.dialog.dismiss();
		 	 if (!result.equals("Success")) {
		 	 	Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
		 	 	return;
		 	 }
				  					  			  	
				}	
			// An ActivityFlag other than 0, 1 or 2 opens nothing and leaves this screen in place.
			if(ActivityFlag==0){ 
		        Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
		        startActivity(i);
		        finish();
			}
			   else if(ActivityFlag==1){ 
			        Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
			        startActivity(i);
			        finish();
				}
			   else if(ActivityFlag==2){ 
			        Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
			        startActivity(i);
			        finish();
				}
			}
			
		}
		
		

		private class PrepareRouteMapData extends AsyncTask<Void, Object, String>{
			     
			    private String task="Success"; 
			    private CHTransitLoadStopsActivity activityref;

			    public PrepareRouteMapData(CHTransitLoadStopsActivity activityref){
			    	this.activityref=activityref;
			    } 
			    
				
				@Override
				protected void onPreExecute(){
				    dialog = new ProgressDialog(activityref);
				    dialog.setMessage("Drawing Route Map..Please Wait");
				    dialog.show();
				    
			 	}
		
				@Override
				protected String doInBackground(Void... arg0) {
					// Initializing DB
					CHTransitFeedUtilities prealtimetrackobj;
					try{
						try{
							dbnew = new CHTransitDbUtilities(CHTransitLoadStopsActivity.this);
							prealtimetrackobj = new CHTransitFeedUtilities(dbnew, gvref);
							// Fetches the route points for RouteTag only.
							prealtimetrackobj.RouteConfigWrapperOnlyPoint(RouteTag);
														
						}catch(Exception e){
					    	 e.printStackTrace();
					    	 task = "Failure";
					     }
					 
					}catch(Throwable e){
						task = "Failure";
						
					}
						// The map activity opens only after the route points loaded.
						return task;
						
				}



				@Override
			    protected void onProgressUpdate(Object... values) {
			 	    super.onProgressUpdate(values);
			 	}
			    
				@Override
				protected void onPostExecute(String result) {
			 	 // As in the other tasks, a failure shows its toast only while the dialog is still
			 	 // showing.
			 	 if (activityref.dialog.isShowing()) {
			 		 activityref.dialog.dismiss();
			 	 if (!result.equals("Success")) {
			 	 	Toast.makeText(getApplicationContext(), "Failed to load Route Map", Toast.LENGTH_SHORT).show();
			 	 	return;
			 	 }
					  					  			  	
					}	  	          
			        // Unlike the other tasks, this one does not finish the stop list, so leaving
			        // the map returns here.
			        Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteMapActivity");
			        i.putExtra("RouteTag", RouteTag);	
			        startActivity(i);
				}
				
			}
			
	  
	  /**
	   * Helper used only to give stop titles a fixed width.
	   */
	  private class StringUtils {
		  public String padRight(String s, int n) {
		           // Builds a format such as %1$-100s, which left-justifies s and fills with
		           // spaces to n characters; for example "Elm" becomes Elm followed by 97 spaces.
		           return  String.format("%1$-" + n + "s", s);  
		         }
		  }
}
