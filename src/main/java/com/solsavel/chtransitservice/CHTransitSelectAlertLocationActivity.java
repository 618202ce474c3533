/*
 * Shows the saved favorite locations in batches of five rows so the user can tick exactly one and
 * open the proximity-alert screen with its name, coordinates and key. onCreate runs the first
 * database read and wires the search, select-all, Set Alert and Load More handlers. Load More
 * repeats the same read, starting from the last key kept in maxpid. makeAgencyListTagGUI inflates
 * each row and appends to three lists in step, so one list index links a checkbox or delete button
 * to its row data. Two AsyncTask subclasses run database deletes and the route-list load off the
 * UI thread, then report back through the shared dialog field and flags.
 */
package com.solsavel.chtransitservice;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CHTransitSelectAlertLocationActivity extends Activity {
	private Button LoadMorebt;
	private Cursor curfavloc;
	private CHTransitDbUtilities dbnew;
	/**
	 * Delete buttons of the rows in the order they were added; index i here matches index i in
	 * allgetSelectcb and allstrings.
	 */
	private ArrayList<Button> allgetDeleteButtons = new ArrayList<Button>();
	/**
	 * Key of the last row read, handed to the query on each later load; it starts at zero.
	 */
	private int maxpid = 0;
	/**
	 * tagguiindex is the table position of the row just built, and prevtagguiindex is the position
	 * where the next batch starts.
	 */
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;
	private TableLayout favtablelayout;
	private Button nextSelBT;
	private CheckBox cbselectall;
	/**
	 * Row checkboxes, kept parallel to allstrings so the index of a ticked box finds its stored
	 * row.
	 */
	private ArrayList<CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	/**
	 * Each entry is {name, latitude, longitude, key} as strings, in row order.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	private ProgressDialog dialog;
	/**
	 * Set to 1 by PrepareTaskData at the end of doInBackground on its worker thread and read by
	 * the delete handler on the UI thread; volatile makes that write visible across the two
	 * threads.
	 */
	private volatile int preptaskflag = 0;
	/**
	 * Picks the work PrepareTaskData does: 2 deletes the row keyed by SelId, 3 deletes every
	 * ticked row, and any other value, including the starting 1, deletes nothing.
	 */
	private int tasktypeflag = 1;
	private int SelId;
	private TextView searchedittext;
	private ImageView searchimageview;
	private TextView headertextview;
	private String FavQuery;
	/**
	 * Chooses the screen PrepareRouteData opens after loading: 0 route schedule, 1 vehicle
	 * tracking, 2 real-time arrivals.
	 */
	private int ActivityFlag = 0;
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managefavlocations_layout);
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A null or empty query lists all favorites; any other text switches the read to the
		// by-name query.
		FavQuery = this.getIntent().getStringExtra("BrowseFavQuery");
		allgetDeleteButtons.clear();
		allgetSelectcb.clear();
		
		View barline = this.findViewById(R.id.ChannelsDetLinLayoutmarginbar3);
		barline.setVisibility(View.INVISIBLE);
		
		searchedittext = (TextView) this.findViewById(R.id.searchfavloceditText);
		searchedittext.setText(FavQuery);
		searchimageview = (ImageView) this.findViewById(R.id.searchimageView);
		cbselectall = (CheckBox) this.findViewById(R.id.favlocselectallcheckBox);
		cbselectall.setVisibility(View.INVISIBLE);
		TextView cbselectalltv = (TextView) this.findViewById(R.id.favlocationsselectalltextView);
		cbselectalltv.setVisibility(View.INVISIBLE);
		headertextview = (TextView) this.findViewById(R.id.favlocationstextView);
		headertextview.setText("Select a Favorite Location");
		
		favtablelayout = (TableLayout) this.findViewById(R.id.favlocdettablelayout);
		// Holds which of the five reads was in progress when the catch block runs; if it is still
		// 0 there, not even the first row could be read.
		int l = 0;
		try {
			dbnew = new CHTransitDbUtilities(CHTransitSelectAlertLocationActivity.this);
			dbnew.open();
			
			if (FavQuery != null && !FavQuery.equalsIgnoreCase(""))
				curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
			else
				curfavloc = dbnew.getFavoriteLocation(maxpid);
			curfavloc.moveToFirst();

			// Reads up to five rows. When the cursor holds fewer, reading a column past the end
			// throws, and the catch below ends the batch. For example, with three rows k reaches
			// 3, that read fails and l is 3, so no toast is shown.
			for (int k = 0; k < 5; k++) {
				l=k;
				String vfavname = curfavloc.getString(1);
				float vlatitude = curfavloc.getFloat(2);
				float vlongitude = curfavloc.getFloat(3);
				maxpid = curfavloc.getInt(0);
				

				// Row positions run on from the previous batch: the first batch fills 0 to 4,
				// prevtagguiindex becomes 5, and the next batch fills 5 to 9.
				tagguiindex = prevtagguiindex + k;
				makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid,
						tagguiindex);
				curfavloc.moveToNext();

			}

			prevtagguiindex = tagguiindex + 1;
			curfavloc.close();
			dbnew.close();
		} catch (Exception e1) 
		{
			// The cursor may still be null if the query itself failed, so it is closed only when
			// set.
			if (curfavloc != null) curfavloc.close();
			dbnew.close();
			if(l==0)
			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
		}
		
		// A search reopens this list through its own action, carrying the typed text
		// as BrowseFavQuery.
		searchimageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FavQuery = searchedittext.getText().toString();
				Intent i = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();  
			}
		});
		
		// Ticks or clears every row checkbox to match the select-all box.
		cbselectall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cbselectall.isChecked())
				   {
					   for (CheckBox cb : allgetSelectcb) {
							cb.setChecked(true);
						}
				   }
				else
				   {
					   for (CheckBox cb : allgetSelectcb) {
							cb.setChecked(false);
						}
				   }
			}
		});

		
		nextSelBT = (Button) this.findViewById(R.id.deleteselectbutton);
		nextSelBT.setText("Set Alert");
		nextSelBT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// flag records whether any box is ticked and counter records how many. The values
				// of the last ticked row are kept, and they are used only when counter ends at 1.
				boolean flag = false;
				float llatitude = 0,llongitude = 0;
				int lid = 0,counter = 0;
				String lstopname = null;
				for (CheckBox cb : allgetSelectcb)
				{
					if (cb.isChecked()) {
						flag = true;
						counter++;
						// The index of the ticked box in allgetSelectcb is the same index into
						// allstrings, since makeAgencyListTagGUI adds to both lists in one call.
						int k = allgetSelectcb.indexOf(cb);
						String[] tmp = allstrings.get(k);
						lstopname = tmp[0];
						llatitude = Float.parseFloat(tmp[1]);
						llongitude = Float.parseFloat(tmp[2]);
						lid = Integer.parseInt(tmp[3]);
						
					}
				}
				// No tick asks for a selection, more than one asks for just one, and exactly one
				// opens the alert screen.
				if (flag == false) 
				{
					Toast.makeText(getApplicationContext(),
							"Please select a favorite location to set proximity alert", Toast.LENGTH_SHORT)
							.show();
				} 
				else if (flag == true && counter > 1)
				{
					Toast.makeText(getApplicationContext(),
							"Please select one favorite location", Toast.LENGTH_SHORT)
							.show();
				} 
				else if(flag == true && counter==1)
				{
					Intent i = new Intent("com.solsavel.CHTransitProximityAlertActivity");
					i.putExtra("StopName", lstopname);
					i.putExtra("Latitude", llatitude);
					i.putExtra("Longitude", llongitude);
					i.putExtra("PKID", lid);
					i.putExtra("BrowseFavQuery", FavQuery);
					startActivity(i);
					finish();
				}
			}
		});
		
		LoadMorebt = (Button) this.findViewById(R.id.loadmorefavbutton);
		LoadMorebt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Repeats the batch read from onCreate, continuing after maxpid and adding rows
				// from prevtagguiindex. m plays the role of l, so the toast appears only when the
				// first read of the batch fails.
				int m = 0;
				try
				{
				dbnew = new CHTransitDbUtilities(CHTransitSelectAlertLocationActivity.this);
				dbnew.open();
				
				if (FavQuery != null && !FavQuery.equalsIgnoreCase(""))
					curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
				else
					curfavloc = dbnew.getFavoriteLocation(maxpid);
				curfavloc.moveToFirst();

				for (int k = 0; k < 5; k++) {
					m = k;
					String vfavname = curfavloc.getString(1);
					float vlatitude = curfavloc.getFloat(2);
					float vlongitude = curfavloc.getFloat(3);
					maxpid = curfavloc.getInt(0);

					tagguiindex = prevtagguiindex + k;
					makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid,
							tagguiindex);
					curfavloc.moveToNext();

				}
				prevtagguiindex = tagguiindex + 1;
				curfavloc.close();
				dbnew.close();
				}
				catch(Exception e)
				{
					if (curfavloc != null) curfavloc.close();
					dbnew.close();
					if(m==0)
					Toast.makeText(getApplicationContext(),
							"No Favorite Locations to load", Toast.LENGTH_SHORT)
							.show();
					
				}
			}
		});
	}

	
	/**
	 * Builds one row: inflates the row layout, fills in the name and coordinate text, registers
	 * the row's delete button and checkbox, and inserts the row at table position index. The row's
	 * values go into allstrings last.
	 */
	private void makeAgencyListTagGUI(String stopname, float latitude, float longitude, int pkid, int index) 
	{
		TextView favlocnametv;
		TextView favlocdesctv;
		Button getDeletebt;
		CheckBox getcbselect;
		String jlatitude = "Latitude : " + Float.toString(latitude);
		String jlongitude = "Longitude : " + Float.toString(longitude);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		StringUtils su = new StringUtils();
		String paddedstopname = stopname; 
		

		// Right-pads names shorter than 100 characters to that width with spaces; longer names are
		// left as they are.
		if (paddedstopname.length() < 100) 
		{
			paddedstopname = su.padRight(stopname, 100);
		}
		
		View newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout, null);
		favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.favlocnametextView);
		favlocnametv.setText(paddedstopname);

		favlocdesctv = (TextView) newFavLoclistView.findViewById(R.id.favlocdesctextView);
		favlocdesctv.setText(jlatitude + "\n" + jlongitude);

		getDeletebt = (Button) newFavLoclistView.findViewById(R.id.favlocdelete);
		getDeletebt.setVisibility(View.INVISIBLE);
		// The delete button is hidden on this screen but is still recorded, so the lists stay
		// aligned by index.
		allgetDeleteButtons.add(getDeletebt);
		
		getcbselect = (CheckBox) newFavLoclistView.findViewById(R.id.getfavloc);
		allgetSelectcb.add(getcbselect);
		favtablelayout.addView(newFavLoclistView,index);

		getDeletebt.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				int m = 0;

				dialog = new ProgressDialog(CHTransitSelectAlertLocationActivity.this);
				dialog.setMessage("Deleting Favorites..Please Wait");
				dialog.show();
				// Finds the clicked button's index, which picks the row's values and puts its key
				// in SelId.
				Button bt = (Button) v.findViewById(R.id.favlocdelete);
				int k = allgetDeleteButtons.indexOf(bt);
				String[] stemp = allstrings.get(k);
				SelId = Integer.parseInt(stemp[3]);
				// The task reads tasktypeflag and SelId from the activity, so both are set before
				// execute.
				tasktypeflag = 2;
				PrepareTaskData ptd = new PrepareTaskData(CHTransitSelectAlertLocationActivity.this);
				ptd.execute();
				// Wait until the background task has finished
				while (preptaskflag == 0) 
				{
					m++;
				}
				Intent i = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();

			}
		});
		// Added after the checkbox and the button, so it lands at the same index they got.
		String[] tmp = {stopname, Float.toString(latitude), Float.toString(longitude), Integer.toString(pkid)};
		allstrings.add(tmp);

	}

	// Overrides to capture Lifecycle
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
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	// Overrides to creating and choosing menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Above API level 10 the menu is a single always-shown icon that toggles a slide-in menu
		// fragment; older versions inflate the full menu resource.
		if(android.os.Build.VERSION.SDK_INT > 10)
		{
			CreateMenu(menu);
		}
		else
		{
			getMenuInflater().inflate(R.menu.actransit_menu, menu);
		}
		return true;

	}
	private void CreateMenu(Menu menu) 
	{
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return MenuChoice(item);
	}
	
	
	@SuppressLint("NewApi")
	private boolean MenuChoice(MenuItem item) 
	{
		boolean res;
		// Newer versions toggle the fragment tagged MENU_FRAGMENT and ignore which item was
		// chosen.
		if(android.os.Build.VERSION.SDK_INT > 10)
		{
			CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		    try {
		        // Before the fragment has been added, findFragmentByTag returns null and this call
		        // throws a NullPointerException, so the catch block below is the path that first
		        // adds the fragment.
		        if (menufragment.isVisible()) 
		        {
		            FragmentManager fragmentManager = getFragmentManager();
		            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            fragmentTransaction.remove(menufragment);
		            fragmentTransaction.commit();
		        }
		        else
		        {
		        	FragmentManager fragmentManager = getFragmentManager();
		            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
		        	fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
		            fragmentTransaction.commit();
		        }
		    } 
		    catch (Exception e) 
		    {
	        	FragmentManager fragmentManager = getFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
	            CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
	        	fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
	            fragmentTransaction.commit();
		    }
		    res = true;
		}
		else
		{
			// The three route-related items load the route list in the background and let
			// ActivityFlag choose the next screen; the other items start their activity directly.
			switch (item.getItemId()) 
			{
			case R.id.rtarrivals:
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				res = true;
				break;
			case R.id.managefavorites:  
				Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				res = true;
				break;
			case R.id.viewfavorites:
				Intent mapIntent = new Intent("com.solsavel.CHTransitDisplayMapActivity");
				startActivity(mapIntent);
				res = true;
				break;
			case R.id.setproximityalert:
				Intent alertIntent = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(alertIntent);
				finish();
				res = true;
				break;
			case R.id.routeschedule:
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(CHTransitSelectAlertLocationActivity.this);
				prod.execute();
				res = true;
				break;
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(CHTransitSelectAlertLocationActivity.this);
				pd.execute();
				res = true;
				break;				
			case R.id.exit:

				// Sends the user to the home screen, finishes this activity and then ends the
				// process with System.exit.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();				
				System.exit(0);
				res = true;
				break;
			default:
				res = false;
				break;
			}
		}
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean res;
		// Back goes to the main activity and closes this one, rather than returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, CHTransitMainActivity.class);
			startActivity(i);
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private class StringUtils {

		public String padRight(String s, int n) 
		{
			// Builds a format such as "%1$-100s", which left-justifies s in a field of n
			// characters; "Main St" becomes "Main St" followed by 93 spaces.
			return String.format("%1$-" + n + "s", s);
		}
	}
	
	/**
	 * Runs the delete chosen by tasktypeflag on a worker thread and marks completion in
	 * preptaskflag. Back on the UI thread it closes the progress dialog and reports a failure.
	 */
	private class PrepareTaskData extends AsyncTask<Void, Object, String> 
	{
		private CHTransitSelectAlertLocationActivity activityref;

		public PrepareTaskData(CHTransitSelectAlertLocationActivity activityref) 
		{
			this.activityref = activityref;
		}

		private String task = "Success";

		@Override
		protected String doInBackground(Void... params)
		{
			try 
			{
				try 
				{
					dbnew = new CHTransitDbUtilities(CHTransitSelectAlertLocationActivity.this);
					if (tasktypeflag != 1)
					{
						if (tasktypeflag == 2) 
						{
							dbnew.deleteFavoriteLocation(SelId);
							// A toast is shown from the UI thread; this one has no looper.
							activityref.runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(activityref, "Favorite Location deleted successfully",
									Toast.LENGTH_SHORT).show(); } });

						}
					    else if (tasktypeflag == 3)
					    {
							// Deletes the key of every ticked row, finding each key through the
							// shared index into allstrings.
							for (CheckBox cb : allgetSelectcb) 
							{
								if (cb.isChecked()) 
								{
									int k = allgetSelectcb.indexOf(cb);
									int pkid = Integer.parseInt(allstrings.get(k)[3]);
									dbnew.deleteFavoriteLocation(pkid);
								}
							}
							activityref.runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(activityref, "Favorite Locations deleted successfully",
									Toast.LENGTH_SHORT).show(); } });
						}
					}

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					task = "Failure";
				}
			} 
			catch (Throwable e) 
			{
				task = "Failure";
			}
			// Set whether the work succeeded or failed, so the wait in the delete handler ends in
			// either case.
			preptaskflag = 1;
			return task;
		}

		@Override
		protected void onProgressUpdate(Object... params) 
		{
			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// This is the dialog the delete handler shows before starting the task.
			if (activityref.dialog.isShowing()) 
			{
				activityref.dialog.dismiss();
			}
			if (!result.equals("Success")) {
				Toast.makeText(activityref, "Failed to delete favorite locations", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Loads the route list in the background behind a progress dialog, then opens the screen
	 * picked by ActivityFlag; on failure it shows a toast and stays here.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String>
	{
		private CHTransitSelectAlertLocationActivity activityref;

		public PrepareRouteData(CHTransitSelectAlertLocationActivity activityref) 
		{
			this.activityref = activityref;
		}

		private String task = "Success";

		@Override
		protected void onPreExecute()
		{
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}
		@Override
		protected String doInBackground(Void... params)
		{
			try 
			{
				try 
				{
					dbnew = new CHTransitDbUtilities(CHTransitSelectAlertLocationActivity.this);
					CHTransitFeedUtilities futils = new CHTransitFeedUtilities(dbnew,gvref);
					// Any exception or error from this load turns the result into "Failure", which
					// onPostExecute checks.
					futils.RoutesWrapper(null);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					task = "Failure";
				}
			} 
			catch (Throwable e) 
			{
				task = "Failure";

			}
			return task;
		}

		@Override
		protected void onProgressUpdate(Object... params) 
		{
			
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (activityref.dialog.isShowing()) 
			{
				activityref.dialog.dismiss();
			}
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}
			// MenuChoice sets ActivityFlag just before execute; any value other than 0, 1 or 2
			// opens nothing.
			if(ActivityFlag == 0)
			{
				Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
				startActivity(i);
				finish();
			}
			else if(ActivityFlag == 1)
			{
				Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
				startActivity(i);
				finish();
			}
			else if(ActivityFlag == 2)
			{
				Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
		}
	}
}
