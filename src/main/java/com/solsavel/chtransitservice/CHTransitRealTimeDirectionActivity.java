/*
 * Lists the directions of one route, named by the RouteTag and RouteName extras, as rows in a
 * table, reading them from the local database in batches of up to five. The first batch loads in
 * onCreate and each Load More tap appends the next one. maxpid carries the paging key from one
 * batch to the next, and tagguiindex and prevtagguiindex give each new row its position in the
 * table. Tapping a row's stops icon opens the stops screen for that direction. The options menu
 * either toggles a slide-in menu fragment or, on SDK 10 and below, refreshes the route list in
 * PrepareRouteData and then opens the screen picked by ActivityFlag.
 */
package com.solsavel.chtransitservice;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CHTransitRealTimeDirectionActivity extends Activity{
	private TextView headertextview;
	private TextView searchedittext;
	private ImageView searchimageview;
	private TableLayout realtimeroutetablelayout;
	/**
	 * Set by the legacy menu just before PrepareRouteData runs: 0 route schedule, 1 vehicle
	 * tracking, 2 real-time arrivals. onPostExecute reads it to choose the next screen.
	 */
	private int ActivityFlag = 0;	
	private ProgressDialog dialog;
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
	/**
	 * One stops icon per row, in creation order, so position k here matches position k in
	 * allstrings.
	 */
	private final ArrayList<ImageView> allgetStopsImageViews = new ArrayList<ImageView>();
	/**
	 * Per-row values {route name, route tag, direction, pkid}, appended in the same order as
	 * allgetStopsImageViews.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	private String RouteTag;
	private String RouteName;
	private CHTransitDbUtilities dbnew;
	private View barline;
	private Button LoadMorebt;
	/**
	 * Second column of the last row read. It is passed back to getdistinctrouteConfigDirection so
	 * the next batch continues from there, and it starts at 0 for the first batch.
	 */
	private int maxpid = 0;
	private Cursor currouteloc;
	/**
	 * Table position given to the most recently added row.
	 */
	private int tagguiindex = 0;
	/**
	 * Table position for the first row of the next batch.
	 */
	private int prevtagguiindex = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records how far the loop got. It stays 0 only when reading the very first row fails,
		// which is the case where the empty-list toast is shown.
		int l;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		//Initialize variables
		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		allgetStopsImageViews.clear();
		headertextview = (TextView)findViewById(R.id.realtimeroutestextView);
		String vtext = "Real Time Arrivals : Select Direction | Route " + RouteName;
		headertextview.setText(vtext);
		searchedittext = (TextView)findViewById(R.id.searchrouteeditText);
		searchedittext.setVisibility(View.INVISIBLE);
		searchimageview = (ImageView)findViewById(R.id.searchrouteimageView);
		searchimageview.setVisibility(View.INVISIBLE);
		barline = findViewById(R.id.RouteLinLayoutmarginbar2);
		barline.setVisibility(View.INVISIBLE);
		realtimeroutetablelayout = (TableLayout)findViewById(R.id.realtimeroutedettablelayout);
		l = 0;
		try
		{ 
			dbnew = new CHTransitDbUtilities(this);
			dbnew.open();
			// Up to five rows are read. When fewer remain, reading past the end of the cursor
			// throws, and the catch block ends the batch and closes the cursor and database.
			currouteloc = dbnew.getdistinctrouteConfigDirection(RouteTag, maxpid);
			currouteloc.moveToFirst();
			for (int k=0; k < 5; k++)
			{
				l = k;
				String vdirection = currouteloc.getString(0);
				maxpid = currouteloc.getInt(1);
				// Example: the first batch uses k=0..4 for positions 0..4, then prevtagguiindex
				// becomes 5, so the next Load More inserts at positions 5..9.
				tagguiindex = prevtagguiindex + k;
				makeAgencyListTagGUI(RouteTag,RouteName,vdirection,maxpid,tagguiindex);
				currouteloc.moveToNext();				
			}	
			prevtagguiindex = tagguiindex + 1;
			currouteloc.close();			
			dbnew.close();
		}
		catch (Exception e1)
		{
			if (currouteloc != null) currouteloc.close();
			dbnew.close();
			if (l==0)
			{
				Toast.makeText(getApplicationContext(), "No Directions to load", Toast.LENGTH_SHORT).show();
			}
		}
		LoadMorebt = (Button)findViewById(R.id.loadmorerealtimeroutebutton);
		// Runs the same batch read as onCreate, continuing from the current maxpid and
		// prevtagguiindex.
		LoadMorebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				int m = 0;
				try
				{
					dbnew = new CHTransitDbUtilities(CHTransitRealTimeDirectionActivity.this);
					dbnew.open();
					currouteloc = dbnew.getdistinctrouteConfigDirection(RouteTag,maxpid);
					currouteloc.moveToFirst();
					for (int k=0; k < 5; k++)
					{
						m=k;
						String vdirection = currouteloc.getString(0);
						maxpid = currouteloc.getInt(1);
						tagguiindex = prevtagguiindex + k;
						makeAgencyListTagGUI(RouteTag,RouteName,vdirection,maxpid,tagguiindex);
						currouteloc.moveToNext();
					}		
					prevtagguiindex = tagguiindex + 1;
					currouteloc.close();
					dbnew.close();
				}
				catch(Exception e2)
				{
					if (currouteloc != null) currouteloc.close();
					dbnew.close();
					if (m==0)
					{
						Toast.makeText(getApplicationContext(), "No Directions to load", Toast.LENGTH_SHORT).show();
					}
				}                                   

			}

			});


	}	

	/**
	 * Inflates one direction row, inserts it into the table at index, and then appends to both row
	 * lists. The click handler finds a row's data by the icon's position, so the two lists must
	 * always grow together.
	 */
	private void makeAgencyListTagGUI(String sroutetag, String sroutename, String sdirection, int pkid, int index)
	{
		//local variable to store all data to be used to create a row
		String sfinalDirectionName;
		final StringUtils sfunc = new StringUtils();

		//Make GUI	
		LayoutInflater vRouteLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//Working with Direction string
		if (sdirection.length() < 100)
		{
			// Pads the direction to 100 characters. For example, "North" gets 95 trailing spaces,
			// while longer names are kept as they are.
			sfinalDirectionName = sfunc.padRight(sdirection,100);
		}
		else
		{
			sfinalDirectionName = sdirection;
		}
		//inflate Layout
		final View newStopLoclistView = vRouteLayoutInflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		//get views
		ImageView routerowimageview = (ImageView)newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
		routerowimageview.setImageResource(R.drawable.routedirection);
		TextView routenametv = (TextView)newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(sfinalDirectionName);
		ImageView stopsim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
		stopsim.setImageResource(R.drawable.busstopsicon);
		allgetStopsImageViews.add(stopsim);
		ImageView dirim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
		// The direction arrow is not used on this screen.
		dirim.setVisibility(View.INVISIBLE);
		realtimeroutetablelayout.addView(newStopLoclistView,index);
		//Use the inflated view
		stopsim.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				//Find the index for the view that was clicked
				ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);			
				// v is the clicked icon, and View.findViewById returns the view itself when its id
				// matches. Its position in allgetStopsImageViews gives the row's entry in
				// allstrings.
				int k = allgetStopsImageViews.indexOf(im);
				final String[] values = allstrings.get(k);	
				String vdirection = values[2];
				Intent i = new Intent("com.solsavel.CHTransitLoadStopsActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", vdirection);
				startActivity(i);
				// Finishing removes this screen, so leaving the stops screen does not return here.
				finish();	
			}
		});

		// pkid is stored as text together with the strings that describe the row.
		final String[] strings = {sroutename,sroutetag,sdirection,Integer.toString(pkid)};
		allstrings.add(strings);


	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		this.finish();		
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Create menu as per SDK
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above SDK 10 a single action-bar item is added in code. Otherwise the XML menu with the
		// individual screen entries is inflated.
		if(Build.VERSION.SDK_INT>10)
		{
			CreateMenu(menu);
		}
		else
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;

	}

	/**
	 * Create menu for SDK level above 10.
	 */
	private void CreateMenu(Menu menu)
	{
		// Item id 0, always shown in the action bar.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/**
	 * Handle menu options in action bar 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return MenuChoice(item);
	}

	/**
	 * Handle menu options
	 * @param item
	 */
	private boolean MenuChoice(MenuItem item)
	{
		boolean result = false;
		// On newer SDKs any selected item toggles the menu fragment tagged MENU_FRAGMENT.
		if(Build.VERSION.SDK_INT>10)
		{
			FragmentManager fragmanager = getFragmentManager ();			
			CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity)fragmanager.findFragmentByTag(
					"MENU_FRAGMENT");
			// When no fragment has that tag, the isVisible call on the null result throws, and the
			// catch block adds a new menu fragment.
			try
			{
				if(menufragment.isVisible())
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);					
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}	
				else
				{							
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();			
				}
			}
			catch(Exception e)
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();				
			}
			result = true;		
		}
		else
		{
			switch (item.getItemId()) 
			{                


			case R.id.exit:	                	
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory( Intent.CATEGORY_HOME );
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				this.finish();
				// The home screen is launched first, then the process ends.
				System.exit(0);
				result = true;        
				break;


			case R.id.routeschedule:
				// ActivityFlag is set before execute so that onPostExecute reads the matching
				// value.
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();                	
				result = true;        
				break;

			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();                	
				result = true;                		
				break;

			case R.id.rtarrivals:
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();                	
				result = true;        
				break;

			case R.id.setproximityalert:
				Intent b = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(b);
				this.finish();                                	 	
				result = true;        
				break;					

			case R.id.viewfavorites:
				Intent a = new Intent("com.solsavel.CHTransitDisplayMapActivity");
				startActivity(a);
				result = true;        
				break;

			case R.id.managefavorites:
				Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				this.finish();
				result = true;        
				break;	

			}
		}
		return result;
	}	

	/**
	 * Class to prepare route data
	 *
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String>
	{
		private CHTransitRealTimeDirectionActivity activityref = null;
		/**
		 * "Failure" when the update fails; onPostExecute then stays here with a message.
		 */
		private String task = "Success";
		public PrepareRouteData(CHTransitRealTimeDirectionActivity activityref) 
		{
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() 
		{
			//Call after execute is called. Task is not yet done
			dialog = new ProgressDialog(activityref);        	
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) 
		{
			try
			{
				// The inner catch handles exceptions and the outer catch handles any other
				// Throwable. Both end in "Failure".
				try
				{
					//Create Instances
					dbnew = new CHTransitDbUtilities(CHTransitRealTimeDirectionActivity.this);		
					CHTransitFeedUtilities futils = new CHTransitFeedUtilities(dbnew, gvref);
					//Update the routes
					futils.RoutesWrapper(null);					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					task = "Failure";
				}
			}
			catch(Throwable t)
			{
				task = "Failure";
			}

			return task;
		}
		@Override
		protected void onProgressUpdate(Object... params) 
		{
			//Call whenever publishProgresss is called
		}
		@Override
		protected void onPostExecute(String result) 
		{
			//Call when doInBackground is complete. Dismiss the dialog and open the selected screen
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}

			// Failure has already returned above. A flag value outside 0–2 opens nothing.
			if (ActivityFlag == 0)
			{
				Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
				startActivity(i);	
				CHTransitRealTimeDirectionActivity.this.finish();       
			}
			else if (ActivityFlag == 1)
			{
				Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
				startActivity(i);	
				CHTransitRealTimeDirectionActivity.this.finish();                     	
			}
			else if (ActivityFlag == 2)
			{
				Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(i);	
				CHTransitRealTimeDirectionActivity.this.finish();                     	
			}
		}
	}

	/**
	 * Handle back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back opens the real-time route selection screen and finishes this one, instead of the
		// default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
	   		Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
			startActivity(i);	
			this.finish();			
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Utility class to pad space in string.
	 *
	 */
	private class StringUtils 
	{
		/**
		 * Pad space to right side of string to arrive at total length as desired
		 * @param s : source string
		 * @param n : total length
		 * @return padded string
		 */
		public String padRight(String s, int n) 
		{
			// "%1$-100s" left-justifies the first argument in a field n characters wide, padding
			// with spaces. It never shortens a longer string.
			return String.format("%1$-" + n + "s", s);  
		}

	}
}
