/*
 * Lists transit routes matching a search text in pages of five rows and, when a row's map icon is
 * tapped, loads that route's vehicle GPS data in the background before opening a map screen.
 * onCreate and the load-more button read the next rows from the local database after the largest
 * id seen so far. Each row is added to a table along with a matching entry in two parallel lists,
 * so that a tap can be traced back to its route name and tag. PrepareVehicleTrackData fetches
 * vehicle data from the feed only when none is stored or the stored data is more than ten seconds
 * old. The options menu either toggles a slide-in menu fragment or runs PrepareRouteData and then
 * switches to the screen picked by ActivityFlag. Shared fields such as dbnew, dialog, maxpid and
 * the selected route tag and name carry state between these callbacks.
 */
package com.solsavel.chtransitservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Calendar;
import java.util.TimeZone;

public class CHTransitVehicleTrackActivity extends Activity {
	
	/**
	 * Passed to every CHTransitFeedUtilities created by the background tasks.
	 */
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables(); 
	
	/**
	 * Each click loads the next page of up to five routes.
	 */
	private Button LoadMorebt;
	
	// Initializing progress dialog
	private ProgressDialog dialog ;
	
	//create object for database connection
	private CHTransitDbUtilities dbnew;

	// Cursor for route data
	private Cursor currouteloc;
	
	/**
	 * Route rows are inserted into this table at positions taken from tagguiindex.
	 */
	private TableLayout realtimeroutetablelayout;
	
	// To keep track of all getdirections imageviews
	private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>();
	
	/**
	 * Search text from the "RouteName" extra, reused for every page query.
	 */
	private String RouteQuery;
	
	/**
	 * Id of the last route row shown; it is handed back to getroutesData so the next page
	 * continues after it.
	 */
	private int maxpid = 0;
	/**
	 * Table position of the row being added: prevtagguiindex plus the loop counter.
	 */
	private int tagguiindex = 0;
	/**
	 * First table position for the next page. After a full first page it is 5, so the second page
	 * fills positions 5 to 9.
	 */
	private int prevtagguiindex = 0;
	
	private TextView searchedittext;
	
	private ImageView searchimageview;
	
	private TextView headertextview;
	
	/**
	 * Picks the screen PrepareRouteData opens when it finishes: 0 route selection, 1 this vehicle
	 * tracking screen, 2 real-time route selection.
	 */
	private int ActivityFlag = 0;
	
	// To keep track of selected route
	private String ExistingRouteTag, ExistingRouteName ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.realtimerouteselect_layout); 
		// Empties both per-row lists before any rows are built, so that list index k always
		// matches the k-th row added.
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		allgetDirectionsImageViews.clear();
		
		// Get the route query from the intent extras
		RouteQuery = getIntent().getStringExtra("RouteName");
		
		searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		searchimageview = (ImageView) findViewById(R.id.searchrouteimageView);
		
  	  	headertextview = (TextView) findViewById(R.id.realtimeroutestextView);
  	  	headertextview.setText("Vehicle Tracking : Select Route");
  	  	
  	  	// Obtaining the routetablelayout where the headers and rows will be added
  	  	realtimeroutetablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
  	  		
  	  	// Load the first page of routes
  	  		int l = 0 ;
	  		// Reads up to five rows. If the cursor holds fewer, reading past the end throws, and
	  		// the catch closes the cursor and database; the toast is shown only when the failure
	  		// happened on the first row.
	  		try
			{    		  	  				
		  		// Open the routes table
		  		dbnew = new CHTransitDbUtilities(this);
		  		
	  			dbnew.open();
	  			
		  		currouteloc = dbnew.getroutesData(maxpid,RouteQuery);		  		
		  		
		  		currouteloc.moveToFirst();		  				  				  					  				
		  		
		  		for (int k = 0; k < 5 ; k++){
		  			l=k;
	  				// Column 0 is the route name, column 1 the tag and column 2 the id that
	  				// becomes the paging key.
	  				String vroutetag = currouteloc.getString(1);
	  				String vroutename = currouteloc.getString(0);
	  				maxpid = currouteloc.getInt(2);
	  				
	  				tagguiindex = prevtagguiindex + k ;
	  				// Make GUI
	  				makeAgencyListTagGUI(vroutetag, vroutename, maxpid, tagguiindex);
	  				currouteloc.moveToNext();
	  			}
	  			// This runs only when all five rows were read; a short page jumps to the catch
	  			// before the next start position is saved.
	  			prevtagguiindex = tagguiindex + 1 ;	
	  			currouteloc.close();
				dbnew.close();
    		}
	  		catch (Exception e){
	  			if (currouteloc != null) currouteloc.close();
	  			dbnew.close();
	  			if (l==0){
	  				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();	
	  			}
	  		}
	  		
	  		LoadMorebt = (Button) findViewById(R.id.loadmorerealtimeroutebutton);    		
			LoadMorebt.setOnClickListener(new OnClickListener() {
			
			// Same paging steps as in onCreate, continuing from the current maxpid and
			// prevtagguiindex.
			public void onClick(View v) {
				
				int m = 0; 
				try
				{    		  	  				
			  		// Open the routes table
			  		dbnew = new CHTransitDbUtilities(CHTransitVehicleTrackActivity.this);
			  		
		  			dbnew.open();
		  			
			  		currouteloc = dbnew.getroutesData(maxpid,RouteQuery);		  		
			  		
			  		currouteloc.moveToFirst();		  				  				  					  				
			  		
			  		for (int k = 0; k < 5 ; k++){
			  			m=k;
		  				String vroutetag = currouteloc.getString(1);
		  				String vroutename = currouteloc.getString(0);
		  				maxpid = currouteloc.getInt(2);
		  				
		  				tagguiindex = prevtagguiindex + k ;
		  				
		  				// Make GUI
		  				makeAgencyListTagGUI(vroutetag, vroutename, maxpid, tagguiindex);
		  				currouteloc.moveToNext();
		  			}
		  			prevtagguiindex = tagguiindex + 1 ;
		  			currouteloc.close();
					dbnew.close();
	    		}
		  		catch (Exception e){
		  			if (currouteloc != null) currouteloc.close();
		  			dbnew.close();
		  			if (m==0){
		  				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();	
		  			}
		  		}
			}
		});

		searchimageview.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// A new search starts this screen again with the new text as its "RouteName" extra
				// and closes the current one, so the list and paging state start empty.
				RouteQuery = searchedittext.getText().toString();				
				Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");  
				i.putExtra("RouteName", RouteQuery);
				startActivity(i);
				finish();
			}
		});
		
	}     	  	

	/**
	 * Inflates one route row, inserts it at the given table position and registers its map icon.
	 * Each icon and its name, tag and id triple are appended in the same call, keeping
	 * allgetDirectionsImageViews and allstrings index-aligned.
	 */
	private void makeAgencyListTagGUI(String sroutetag, String sroutename, int pkid, int index){
  		
  		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String paddedroutename;
		
		// Names shorter than 100 characters are padded with trailing spaces to exactly 100; for
		// example, "Red" gains 97 spaces. Longer names are shown unchanged.
		if (sroutename.length() < 100){
			paddedroutename = new StringUtils().padRight(sroutename, 100);
		}
		else{
			paddedroutename = sroutename;
		}
			
		View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		
		ImageView routeim = (ImageView) newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
		routeim.setImageResource(R.drawable.routes);
		
		TextView routenametv = (TextView) newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(paddedroutename);
		
		ImageView routemapim = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
		routemapim.setImageResource(R.drawable.drawvehiclelocation);
		
		ImageView routedirim = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
		// The directions icon is hidden on this screen, while the row keeps the layout's spacing.
		routedirim.setVisibility(View.INVISIBLE);
		
		
		allgetDirectionsImageViews.add(routemapim);
		
		realtimeroutetablelayout.addView(newStopLoclistView, index);		
		
		
		routemapim.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				ImageView im = (ImageView) v.findViewById(R.id.realtimeroutemaprowimageView);
				// The icon's position in allgetDirectionsImageViews gives the index of the same
				// route in allstrings.
				int k = allgetDirectionsImageViews.indexOf(im);
				
				String[] stemp = allstrings.get(k);
        		
				ExistingRouteTag = stemp[1];
				ExistingRouteName = stemp[0];
				
				PrepareVehicleTrackData prdd = new PrepareVehicleTrackData(CHTransitVehicleTrackActivity.this);
				prdd.execute();
			}
		});
		
		// Stores the unpadded name, the tag and the id as text, read back by the map-icon click
		// handler.
		String[] tmp = { sroutename , sroutetag, Integer.toString(pkid)} ;
	    allstrings.add(tmp);    	  
  	}
	
	private class StringUtils {

	    public String padRight(String s, int n) {
	        // Builds a format such as "%1$-100s", which left-justifies s in a field n characters
	        // wide.
	        return String.format("%1$-" + n + "s", s);
	    }

	}
	
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();    	  
	}
    
	public void onDestroy() {
		super.onDestroy();   
		finish();
	}
	
	public void onStop() {
		super.onStop();
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		super.onCreateOptionsMenu(menu);
		
		// On platform versions above Gingerbread MR1, a single always-shown menu item with id 0 is
		// added. Older versions inflate the full menu resource.
		if (android.os.Build.VERSION.SDK_INT >  android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			CreateMenu(menu);
		}
		else {
		   MenuInflater inflater = getMenuInflater();
		   inflater.inflate(R.menu.actransit_menu, menu);			
		}		
						
		return true;
	}		
		
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void CreateMenu(Menu menu) {
		int base = 0;
		MenuItem mnu_exit = menu.add(base, 0, 0, "Item_Exit");
		mnu_exit.setIcon(R.drawable.menuicon);
		mnu_exit.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}
		
	private boolean MenuChoice(MenuItem item)
	{	    
	    // On newer platforms every item selection toggles the fragment tagged "MENU_FRAGMENT".
	    // When no such fragment exists, the isVisible call on null throws, and the catch adds a
	    // new fragment.
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) this.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			
			try
			{
				if (menufragment.isVisible()){
					FragmentManager fragmentManager = this.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else{
					FragmentManager fragmentManager = this.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT"); 
					fragmentTransaction.commit();		
				}										
			}
			catch(Exception e)
			{
				FragmentManager fragmentManager = this.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT"); 
				fragmentTransaction.commit();								
			}
			return true;
		}
		else
		{
	    switch (item.getItemId())
	    {
	       case R.id.exit:
	    	   // Sends the user to the home screen, closes this screen and then ends the process.
	    	   Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	           homeIntent.addCategory(Intent.CATEGORY_HOME);
	           homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           startActivity(homeIntent);
	           finish();
	           System.exit(0);
	           return true;
	       case R.id.setproximityalert:
	       		Intent a = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
	       		startActivity(a);
	       		finish();
	       		return true;
	       case R.id.routeschedule:
	         // Each of the three route-loading items sets ActivityFlag before starting
	         // PrepareRouteData, because onPostExecute reads the flag to choose the destination.
	         ActivityFlag = 0;
	         // Loading route information in background
	         PrepareRouteData prod = new PrepareRouteData(CHTransitVehicleTrackActivity.this);
	         prod.execute();
	     	 return true;
	          
	       case R.id.vehicletracking:
	         ActivityFlag = 1;
	         // Loading route information in background
	         PrepareRouteData pd = new PrepareRouteData(CHTransitVehicleTrackActivity.this);
	         pd.execute();
	     	 return true;
	     	 
	       case R.id.rtarrivals:
	             ActivityFlag = 2;
	             // Loading route information in background
	             PrepareRouteData prdd = new PrepareRouteData(CHTransitVehicleTrackActivity.this);
	             prdd.execute();
	         	 return true;
	        
	       case R.id.viewfavorites:    		  
	    		Intent pintent = new Intent("com.solsavel.CHTransitDisplayMapActivity");
	       		startActivity(pintent);
	       		return true;
	       		
	       case R.id.managefavorites:
	      		Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
	      		startActivity(i);
	      		finish();
	   	        return true;
	      
	       	  default: 
	       		return false;
	       }	
	  }								    	      	
	}    
		
	//onKeyDown is only called if no view on your activity currently has focus
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns to the main screen and closes this one instead of using the default back
		// behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent pintent = new Intent(this, CHTransitMainActivity.class);
			startActivity(pintent);
			finish();
			return true;
          }                
		return super.onKeyDown(keyCode, event);		
	}
		  
	//====== Async task to make route information available in background
		
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

			/**
			 * Set to "Failure" by either catch; onPostExecute compares it with "Success".
			 */
			private String task = "Success";
			
			private CHTransitVehicleTrackActivity activityref ;

			public PrepareRouteData(CHTransitVehicleTrackActivity activityref) {
				this.activityref = activityref;
			}

			@Override
			protected void onPreExecute() {

				// Uses the shared dialog field, which onPostExecute dismisses.
				dialog= new ProgressDialog(activityref);
				dialog.setMessage("Loading Route List..Please Wait");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					try {
						
						// load routes into the database from the feed
						dbnew = new CHTransitDbUtilities(CHTransitVehicleTrackActivity.this);
						CHTransitFeedUtilities sparseobj = new CHTransitFeedUtilities(dbnew, gvref);	
						// Loads the route list from the feed into the database through a new
						// CHTransitDbUtilities; a null argument is passed to RoutesWrapper.
						sparseobj.RoutesWrapper(null);       						
												
					} catch (Exception e) {							
						e.printStackTrace();
						task = "Failure";
					}
				} catch (Throwable e) {
					task = "Failure";
				}				

				// "Failure" after a failed feed load, which keeps this screen open.
				return task;
			}

			@Override
			protected void onProgressUpdate(Object... params) {



			}

			@Override
			protected void onPostExecute(String result) {
				if(dialog.isShowing())           
					dialog.dismiss();
				if (!result.equals("Success")) {
					Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Opens the screen matching the menu choice and finishes this one. A flag value
				// other than 0, 1 or 2 leaves the user on this screen.
				if (ActivityFlag == 0 ){					
	           		Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");  
	    			startActivity(i);                 
	    			finish();
	           }
				else if (ActivityFlag ==1 ){					
		           		Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");  
		    			startActivity(i);                 
		    			finish();
		           }
				else if (ActivityFlag == 2 ){					
		           		Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");  
		    			startActivity(i);                 
		    			finish();
		           }

			}
	}
	
	//====== Async task to load vehicle tracking data in background
			
			private class PrepareVehicleTrackData extends AsyncTask<Void, Object, String> {

				/**
				 * Set to "Failure" when anything in doInBackground throws.
				 */
				private String task = "Success";
				
				private CHTransitVehicleTrackActivity activityref ;
				
				// Number of tracked vehicle rows stored for the route
				private int rowcount = 0;
				
				/**
				 * Milliseconds between now and the route's last logged time. It stays 0 when no
				 * rows are stored.
				 */
				private long difftime = 0;

				public PrepareVehicleTrackData(CHTransitVehicleTrackActivity activityref) {
					this.activityref = activityref;
				}

				@Override
				protected void onPreExecute() {

					dialog= new ProgressDialog(activityref);
					dialog.setMessage("Loading Vehicle GPS Data..Please Wait");
					dialog.show();
				}

				@Override
				protected String doInBackground(Void... params) {
					try {
						try {
							long loggedtime = 0;
							
							// Get current time
							Calendar cal = Calendar.getInstance(TimeZone.getDefault());			
							// Calendar.getTimeInMillis returns epoch milliseconds whatever time
							// zone is used.
							long currentdateinmillis = cal.getTimeInMillis();		
							
							dbnew = new CHTransitDbUtilities(CHTransitVehicleTrackActivity.this);
							
							// Getting the row count and last logged time for the specified route
							dbnew.open();
							
							// Column 0 of the aggregate row is the stored vehicle row count for
							// the route and column 1 the last logged time. Any error here counts
							// as zero rows, which leads to a fresh fetch.
							try{
							
								Cursor curaggvehicletrack = dbnew.getaggVehicleTrackingData(ExistingRouteTag);
								curaggvehicletrack.moveToFirst();
								rowcount = curaggvehicletrack.getInt(0);
								
								loggedtime = curaggvehicletrack.getLong(1);
								curaggvehicletrack.close();
								dbnew.close();
							}
							catch(Exception p){								
								rowcount = 0;
								dbnew.close();
							}
							
								
							// With no stored rows, the data is always fetched from the feed.
							if (rowcount == 0){
								CHTransitFeedUtilities pvehicletrackobj = new CHTransitFeedUtilities(dbnew, gvref);	
								pvehicletrackobj.VehicleTrackingWrapper(ExistingRouteTag);
							}
							else if (rowcount > 0){
								
								difftime = currentdateinmillis - loggedtime;
								
								// Fetches only when the stored data is more than 10000 ms old. For
								// example, data logged 12000 ms ago is refreshed; data logged 5000
								// ms ago triggers the polling dialog, and no map is opened.
								if (difftime > 10000){
									CHTransitFeedUtilities pvehicletrackobj = new CHTransitFeedUtilities(dbnew, gvref);	
									pvehicletrackobj.VehicleTrackingWrapper(ExistingRouteTag);
								}
								else{							
									
									// Dialogs have to be built on the UI thread
									runOnUiThread(new Runnable() {
										// Builds and shows the ten-second polling notice from the
										// background thread by posting it to the UI thread.
										public void run() {
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitVehicleTrackActivity.this);
								 	  		 
								 	  		// Setting Dialog Title
								 	  		alertDialog.setTitle("Vehicle Polling");
								 	 
								 	  			// Setting Dialog Message
								 	  		alertDialog.setMessage("Vehicle GPS Data can be polled no less than every 10 seconds.");						 		    
								 	 
								 	  			// On pressing OK button
								 	  		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								 	  			public void onClick(DialogInterface dialog,int which) {
								 	  				dialog.dismiss();
								 	  			}
								 	  		});					
								 	 		
								 	  		alertDialog.create().show();
										}
									});
								}
							}														
							
						} catch (Exception e) {							
							e.printStackTrace();
							task = "Failure";
						}
					} catch (Throwable e) {
						task = "Failure";
					}				

					return task;
				}

				@Override
				protected void onProgressUpdate(Object... params) {



				}

				@Override
				protected void onPostExecute(String result) {
					if(dialog.isShowing())           
						dialog.dismiss();
					// On failure, a toast is shown and the map is not opened.
					if (!result.equals("Success")) {
						Toast.makeText(getApplicationContext(), "Failed to load Vehicle GPS Data", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Opens the map with the selected tag and name only in the cases where
					// doInBackground fetched new data: no stored rows, or data older than 10000
					// ms.
					if (rowcount==0){
			       		Intent i = new Intent("com.solsavel.CHTransitVehicleTrackMapActivity");
			       		i.putExtra("RouteTag", ExistingRouteTag);
			       		i.putExtra("RouteName", ExistingRouteName);
			       		startActivity(i);
					}
					else if (rowcount > 0) {
						if (difftime > 10000){	           
				       		Intent i = new Intent("com.solsavel.CHTransitVehicleTrackMapActivity");
				       		i.putExtra("RouteTag", ExistingRouteTag);
				       		i.putExtra("RouteName", ExistingRouteName);
				       		startActivity(i);
						}
					}

				}
		}
	
	// Route name, route tag and id of every listed route
    private ArrayList<String[]> allstrings = new ArrayList<String[]>();
}
