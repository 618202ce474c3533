package com.solsavel.chtransitservice;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one route's direction, service class and schedule class lists, read from the local
 * database by RouteTag. The button fetches and prepares the schedule as HTML and opens the
 * schedule web view with it.
 */
public class CHTransitRouteDetailSelectionActivity extends Activity {

	// Class for Routes Detail Selection Activity
	// GUI component references
	private TextView routenametv;
	private Button GetSchedulebt;
	private Spinner routeDirectionSpinner;
	private Spinner routeServiceClassSpinner;
	private Spinner routeScheduleClassSpinner;
	private ProgressDialog dialog;
	// Class reference
	private CHTransitDbUtilities dbnew;
	// Variable declarations
	private String RouteName, RouteTag, ExistingDirection, ExistingServiceClass,
			ExistingScheduleClass, jDirection[], jServiceClass[],
			jScheduleClass[];
	private int jDirectionCount, jServiceClassCount, jScheduleClassCount;
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
	/**
	 * One position field is shared by all three spinner listeners, so it holds whichever spinner
	 * fired last. During onCreate no listener has fired yet, so it is still 0 and each Existing
	 * value starts as the first row of its list.
	 */
	private int index = 0;
	private int ActivityFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the output view to layout specified by contents of
		// "routedetailselect_layout.xml" file
		this.setContentView(R.layout.routedetailselect_layout);
		// Set screen orientation to portrait mode
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Keep the screen on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// RouteName is only displayed and passed on. RouteTag is the key for every database query
		// and for the schedule fetch.
		Intent i = getIntent();
		RouteName = i.getStringExtra("RouteName");
		RouteTag = i.getStringExtra("RouteTag");
		// Display the Route Name
		routenametv = (TextView) findViewById(R.id.RouteNametextView);
		routenametv.setText("Route Name : " + RouteName);
		// Direction List - Populate the spinner
		routeDirectionSpinner = (Spinner) findViewById(R.id.Routedirectionspinner);
		// One helper instance is reused for every query. Each count query and row query is wrapped
		// in its own open and close.
		CHTransitDbUtilities dbobj = new CHTransitDbUtilities(this);
		dbobj.open();
		Cursor curdirectioncount = dbobj.getroutesscheduleDirectionCount(RouteTag);
		curdirectioncount.moveToFirst();
		jDirectionCount = curdirectioncount.getInt(0);
		curdirectioncount.close();
		dbobj.close();
		// When the count is 0, no adapter is set, jDirection stays null and ExistingDirection
		// stays null.
		if (jDirectionCount > 0) {
			// Query the database to get the direction data for the route tag
			dbobj.open();
			Cursor curdirectionname = dbobj.getroutesscheduleDirection(RouteTag);
			curdirectionname.moveToFirst();
			// Populate the arrays
			jDirection = new String[jDirectionCount];
			jDirection[0] = null;
			// The loop takes exactly as many rows as the count query returned. It relies on
			// getroutesscheduleDirection giving at least that many rows for the same RouteTag.
			for (int i1 = 0; i1 < jDirectionCount; i1++) {
				jDirection[i1] = curdirectionname.getString(0);
				curdirectionname.moveToNext();
			}
			curdirectionname.close();
			dbobj.close();
			ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, jDirection);
			routeDirectionSpinner.setAdapter(directionadapter);
			// The initial direction is the first row, because index is still 0 here. If the count
			// was 0 this is skipped and ExistingDirection stays null.
			ExistingDirection = jDirection[index];
		}
		routeDirectionSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						index = parent.getSelectedItemPosition();
						ExistingDirection = jDirection[index];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Service Class- Populate the spinner
		routeServiceClassSpinner = (Spinner) findViewById(R.id.Routeserviceclassspinner);
		dbobj.open();
		Cursor curserviceclasscount = dbobj.getroutesscheduleServiceClassCount(RouteTag);
		curserviceclasscount.moveToFirst();
		jServiceClassCount = curserviceclasscount.getInt(0);
		curserviceclasscount.close();
		dbobj.close();
		// When the count is 0, no adapter is set and ExistingServiceClass stays null.
		if (jServiceClassCount > 0) {
			// Query the database to get the service class data for the route tag
			dbobj.open();
			Cursor curserviceclass = dbobj.getroutesscheduleServiceClass(RouteTag);
			curserviceclass.moveToFirst();
			// Populate the arrays
			jServiceClass = new String[jServiceClassCount];
			jServiceClass[0] = null;
			for (int j = 0; j < jServiceClassCount; j++) {
				jServiceClass[j] = curserviceclass.getString(0);
				curserviceclass.moveToNext();
			}
			curserviceclass.close();
			dbobj.close();
			ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jServiceClass);
			routeServiceClassSpinner.setAdapter(serviceclassadapter);
			// The shared index is still 0 here, so the first service class becomes the initial
			// choice.
			ExistingServiceClass = jServiceClass[index];
		}
		routeServiceClassSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						index = parent.getSelectedItemPosition();
						ExistingServiceClass = jServiceClass[index];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Schedule Class - Populate the spinner
		routeScheduleClassSpinner = (Spinner) findViewById(R.id.Routescheduleclassspinner);
		dbobj.open();
		Cursor curscheduleclasscount = dbobj.getroutesscheduleClassCount(RouteTag);
		curscheduleclasscount.moveToFirst();
		jScheduleClassCount = curscheduleclasscount.getInt(0);
		curscheduleclasscount.close();
		dbobj.close();
		// When the count is 0, no adapter is set and ExistingScheduleClass stays null.
		if (jScheduleClassCount > 0) {
			// Query the database to get the schedule class data for the route tag
			dbobj.open();
			Cursor curscheduleclass = dbobj.getroutesscheduleClass(RouteTag);
			curscheduleclass.moveToFirst();
			// Populate the arrays
			jScheduleClass = new String[jScheduleClassCount];
			jScheduleClass[0] = null;
			for (int k = 0; k < jScheduleClassCount; k++) {
				jScheduleClass[k] = curscheduleclass.getString(0);
				curscheduleclass.moveToNext();
			}
			curscheduleclass.close();
			dbobj.close();
			ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jScheduleClass);
			routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
			// The shared index is still 0 here, so the first schedule class becomes the initial
			// choice.
			ExistingScheduleClass = jScheduleClass[index];
		}
		routeScheduleClassSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						index = parent.getSelectedItemPosition();
						ExistingScheduleClass = jScheduleClass[index];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Assign listener to the "Get Schedule" button
		GetSchedulebt = (Button) findViewById(R.id.buttonroutedetailscalendar);
		GetSchedulebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrepareRouteDetailsSelectionData prdd = 
							new PrepareRouteDetailsSelectionData(
										CHTransitRouteDetailSelectionActivity.this);
				prdd.execute();
			}
		});// Button Listener Declaration Ends Here
	}// onCreate Ends Here

	@Override
	public void onResume() {
		super.onResume();
	}// OnResume Ends Here

	@Override
	public void onPause() {
		super.onPause();
	}// Onpause Ends Here

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}// OnDestroy Ends Here

	@Override
	public void onStop() {
		super.onStop();
	}// OnStop Ends Here

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Override this method of the base class to handle the configuration change..
		// ..code void as it is
	}// OnConfigurationChanged Ends here

	@Override
	// Create the options menu; below API 11 it is built from the "actransit_menu.xml" file
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// setShowAsAction used in CreateMenu exists only from API 11. Older versions inflate the
		// XML menu instead, and MenuChoice handles its item ids.
		if (Build.VERSION.SDK_INT > 10) {
			// Call method for creating menu
			CreateMenu(menu);
		} else {
			MenuInflater mif = getMenuInflater();
			mif.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}// Create Menu Option Ends Here

	private void CreateMenu(Menu menu) {
		// Group, id and order are all 0. MenuChoice does not check the id on API 11 and above.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}// CreateMenu Ends Here

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Call the MenuChoice method to handle the Menu selection
		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {
		// Respond to the menu selection
		boolean result = false;
		// On API 11 and above, any item toggles the slide-in menu fragment. The item id is not
		// checked, since CreateMenu adds only one item.
		if (Build.VERSION.SDK_INT > 10) {
			  FragmentManager fragmentManager;
			  FragmentTransaction fragmentTransaction;
			  // findFragmentByTag returns null when the menu fragment has never been added. The
			  // isVisible call below then throws, and the catch adds the fragment instead.
			  CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			  try
			  {
				  //Throws excpetion which is caught and Fragment added to R.id.content ViewGroup.
				  if (menufragment.isVisible())
				  {
					  // Remove Fragment from the screen
					  fragmentManager = getFragmentManager();
					  fragmentTransaction = fragmentManager.beginTransaction();
					  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					  fragmentTransaction.remove(menufragment);
					  fragmentTransaction.commit();
				  }
				  else 
				  {
					  // Add Fragment to the screen
					  fragmentManager = getFragmentManager();
					  fragmentTransaction = fragmentManager.beginTransaction();
					  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					  CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();		        
					  // This uses the same "MENU_FRAGMENT" tag as the lookup above, so the next
					  // press finds this fragment and removes it.
					  fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					  fragmentTransaction.commit();
				  }			    
			 }
				  //Throws when Fragment not found in Activity.
			  catch (Exception E)
			  {
				// Add Fragment to the screen
				  fragmentManager = getFragmentManager();
				  fragmentTransaction = fragmentManager.beginTransaction();
				  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				  CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();        
				  fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				  fragmentTransaction.commit(); 
			 }
			  result = true;
		} else {
			switch (item.getItemId()) {
			case R.id.exit:
				// This sends the user to the home screen, finishes the activity and then ends the
				// whole process with System.exit.
				Intent i = new Intent("android.intent.action.MAIN");
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				this.finish();
				System.exit(0);
				result = true;
				break;
			case R.id.setproximityalert:
				// Pass the control to the Select Alert Location Activity
				Intent proxintent = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(proxintent);
				finish();
				result = true;
				break;
			case R.id.viewfavorites:
				// Pass the control to the Display Map Activity
				Intent fpintent = new Intent("com.solsavel.CHTransitDisplayMapActivity");
				startActivity(fpintent);
				result = true;
				break;
			case R.id.managefavorites:
				// Pass the control to the Manage Favorite Locations Activity
				Intent ffintent = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(ffintent);
				this.finish();
				result = true;
				break;
			case R.id.routeschedule:
				// Pass the control to the Route Selection Activity
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(
						CHTransitRouteDetailSelectionActivity.this);
				prod.execute();
				result = true;
				break;
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(
						CHTransitRouteDetailSelectionActivity.this);
				pd.execute();
				result = true;
				break;
			case R.id.rtarrivals:
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(
						CHTransitRouteDetailSelectionActivity.this);
				prdd.execute();
				result = true;
				break;
			}
		}
		return result;
	}// MenuChoice Method Ends Here

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back does not return to the previous activity. It always starts route selection and
		// finishes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent rdintent = new Intent(
					"com.solsavel.CHTransitRouteSelectionActivity");
			startActivity(rdintent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// Asynchronous Class to handle Routes List prepare task in background
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private String task = "Success";
		private CHTransitRouteDetailSelectionActivity activityref;

		public PrepareRouteData(CHTransitRouteDetailSelectionActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			// Both tasks write to the same dialog field. The dialog shown is always the one from
			// the task started most recently.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// "Success" is returned only when RoutesWrapper completed.
			try {
				try {
					//Create the dbnew object and feedutilities object
					dbnew = new CHTransitDbUtilities(CHTransitRouteDetailSelectionActivity.this);
					CHTransitFeedUtilities feedobj = new CHTransitFeedUtilities(dbnew,gvref);
					feedobj.RoutesWrapper(null);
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
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before finish, so it is not left attached to the finished
			// activity's window.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}//end of if
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}
			// ActivityFlag is set by MenuChoice before the task runs. 0 goes to route selection, 1
			// to vehicle tracking and 2 to real-time route selection. Any other value only
			// dismisses the dialog.
			if (ActivityFlag == 0) {
				// Pass the control to the Route Selection Activity
				Intent stopdisplayintent = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
				startActivity(stopdisplayintent);// Activity changes
				finish();
			} 
			else if (ActivityFlag == 1) {
				Intent vtrackingintent = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
				startActivity(vtrackingintent);// Activity changes
				finish();
			}
			else if (ActivityFlag == 2) {
				Intent rdintent = new Intent(
						"com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(rdintent);// Activity changes
				finish();
			}
		}// end of OnPostExecute
	}// end of PrepareRouteData Class
	
	// Asynchronous Class to handle Routes Schedule Calendar task in background
	private class PrepareRouteDetailsSelectionData extends AsyncTask<Void, Object, String> {
		private String task = "Success";
		private String htmlcontent=null;
		private CHTransitRouteDetailSelectionActivity activityref;

		public PrepareRouteDetailsSelectionData(CHTransitRouteDetailSelectionActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Schedule Calendar..Please Wait");
			activityref.dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception or Throwable makes the result "Failure", and onPostExecute then stays
			// on this screen instead of opening the web view.
			try {
				try {
					//Create the dbnew object and feedutilities object
					dbnew = new CHTransitDbUtilities(CHTransitRouteDetailSelectionActivity.this);
					CHTransitFeedUtilities proutedetailsobj = new CHTransitFeedUtilities(dbnew,gvref);
					// The schedule is fetched for the three values currently chosen in the
					// spinners. Any of them is null when its list was empty.
					proutedetailsobj.RoutesScheduleWrapper(RouteTag, ExistingDirection, 
							ExistingServiceClass, ExistingScheduleClass);
					htmlcontent=proutedetailsobj.Preparehtmlschedule(RouteName,RouteTag,
							ExistingDirection, ExistingServiceClass, ExistingScheduleClass);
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
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}//end of if
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Schedule Calendar", Toast.LENGTH_SHORT).show();
				return;
			}
			// Pass the control to the Schedule WebView Activity
			Intent scheduleintent = new Intent("com.solsavel.CHTransitScheduleWebViewActivity");
			scheduleintent.putExtra("HTMLCalendar", htmlcontent);
			scheduleintent.putExtra("RouteName", RouteName);
			scheduleintent.putExtra("RouteTag", RouteTag);
			startActivity(scheduleintent);// Activity changes
			finish();
		}// end of OnPostExecute
	}// end of PrepareRouteDetailsSelectionData Class
}// End of RouteDetailSelection class
