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

public class CHTransitRouteSelectionActivity extends Activity {
 
    ////////////////--------------- member variables -------------------////////////////
	private ProgressDialog dialog;    
	private String ExistingRouteTag;	
	private String ExistingRouteName;	    
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();  
	////////////////--------------- declare transit route list variables-------------------////////////////
	private final ArrayList<ImageView> allgetDirectionsImageViews=new ArrayList<ImageView>();
	private ArrayList<String[]> allstrings = new ArrayList<String[]>(); 
	private TableLayout realtimeroutetablelayout;
	private CHTransitDbUtilities dbnew;
	private Cursor currouteloc;	
	private int maxpid = 0;
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;
	private TextView headertextview;
	////////////////--------------- declare search route list variables-------------------////////////////
	private String RouteQuery;
	private ImageView searchimageview;
	private TextView searchedittext;		

	////////////////////-------------------------------------------- Load more routes Variables ------------------------------------////////////////////
	private Button LoadMorebt;

	////////////////--------------- flagging variables -------------------////////////////
	private int ActivityFlag = 0;   // 0 - Route Schedule, 1 - vehicle tracking, 2 - real time route selection
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);  
			// init activity layout
			setContentView(R.layout.realtimerouteselect_layout);        
			// Both lists start empty so that list indexes line up with table row indexes from 0.
			allstrings.clear();
			// The layout is locked to portrait and the screen is kept on while this activity is
			// shown.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

			////////////////--------------- get all route items -------------------////////////////
			// clear route image views
			allgetDirectionsImageViews.clear();	
			
			// get route name search query from intent parameters
			RouteQuery = getIntent().getStringExtra("RouteName");			
			
			// update search route display in text box
    		searchedittext = (TextView)findViewById(R.id.searchrouteeditText);
    		searchedittext.setText(RouteQuery);	
    		
    		// get search route image view
    		searchimageview = (ImageView)findViewById(R.id.searchrouteimageView);			
    		
    		// navigation
    		headertextview = (TextView)findViewById(R.id.realtimeroutestextView);		
    	    headertextview.setText("Route Schedule : Select Route");

			////////////////--------------- get all routes -------------------////////////////
    		realtimeroutetablelayout = (TableLayout)findViewById(R.id.realtimeroutedettablelayout);
			
			// index of the last route row attempted; the toast is only shown when none was loaded
			int l = 0;
			try {
					// A new database helper is opened for each page and closed once the page is
					// read.
					dbnew = new CHTransitDbUtilities(this);
					dbnew.open();
					currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
					currouteloc.moveToFirst();
				   	// Each page reads at most five rows. When the cursor has fewer, reading past
				   	// the last row throws and ends the page early. l records which row was being
				   	// read, so the toast appears only when not even the first row could be read.
				   	for(int k=0;k<5;k++)
					{
						l = k;
						String vroutetag = currouteloc.getString(1);
						String vroutename = currouteloc.getString(0);
						// The key of the last row read is kept in maxpid and passed back to
						// getroutesData, so "Load more" continues from that row. The first query
						// uses 0.
						maxpid = currouteloc.getInt(2);
						// update widget
						tagguiindex = prevtagguiindex+k;
						makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
						currouteloc.moveToNext();
					}
					// This only runs after a full page of five rows. The next page starts one past
					// the last index used.
					prevtagguiindex = tagguiindex + 1;					
					currouteloc.close();
					dbnew.close();					
			}catch (Exception e) {
				if (currouteloc != null) currouteloc.close();
				dbnew.close();
				if (l == 0) {
					Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
				}
		    }
			
	    	///////////////////// Load more routes /////////////////////////////
			LoadMorebt = (Button)findViewById(R.id.loadmorerealtimeroutebutton);
			LoadMorebt.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {	
    				int m = 0;
    				try {
						dbnew = new CHTransitDbUtilities(CHTransitRouteSelectionActivity.this);
						dbnew.open();
						currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
						currouteloc.moveToFirst();
					   	// This is the same five-row paging as in onCreate. It continues from
					   	// maxpid and prevtagguiindex, and m plays the role of l.
					   	for(int k=0;k<5;k++)
						{
							m = k;
							String vroutetag = currouteloc.getString(1);
							String vroutename = currouteloc.getString(0);
							maxpid = currouteloc.getInt(2);
							// update widget
							tagguiindex = prevtagguiindex+k;
							makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
							currouteloc.moveToNext();
						}
						prevtagguiindex = tagguiindex + 1;					
						currouteloc.close();
						dbnew.close();					
				}catch (Exception e) {
					if (currouteloc != null) currouteloc.close();
					dbnew.close();
					if (m == 0) {
						Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
					}
				}
    		    }
    		}); 

	    	///////////////////// Search route /////////////////////////////			
			searchimageview.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {		    		
    				// update search route query
    				RouteQuery = searchedittext.getText().toString(); 				
    				
    				// create intent for route selection activity
		    		Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
		    		// pass parameters
		    		i.putExtra("RouteName",RouteQuery);					
					// start route selection activity
					startActivity(i);	
					// close up current activity
					finish();						

    		    }
    		});				
	}
	
	
	///////////// general ------------ onResume ----/////////////////
	@Override
	public void onResume() {	
		super.onResume();		

	}

	///////////// general ------------  onPause--------//////////////////////
	@Override
	public void onPause() {
		super.onPause();		
	}

	///////////// general ------------ onDestroy --------//////////////////////
	@Override
	public void onDestroy() {	
		super.onDestroy();
		// close current activity
		finish();	
	}

	///////////// general ------------ onStop Called--------////////////////
	@Override
	public void onStop() {	
		super.onStop();	
	}
	
	///////////// general ------------ onConfigurationChanged Called--------////////////////	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);	   
	}	

	/////////////// loads the route list and opens the activity selected by ActivityFlag ///////////
	private class PrepareRouteData extends AsyncTask<Void,Object,String>
	{
	private String task="Success";
	private CHTransitRouteSelectionActivity activityref;

	public PrepareRouteData(CHTransitRouteSelectionActivity activity)
	{
		this.activityref = activity; 
	}

		protected void onPreExecute() {
					  // The dialog is kept on the activity field. Each task replaces it, and its
					  // own onPostExecute dismisses it.
					  activityref.dialog = new ProgressDialog(activityref);					  
					  activityref.dialog.setMessage("Loading Route List..Please Wait");
					  activityref.dialog.show();
		}
		
		/**
		 * Any exception or throwable makes task "Failure", so onPostExecute navigates only when
		 * the routes loaded.
		 */
		protected String doInBackground(Void... urls) {
			try
			{
			 try
		      {
				dbnew = new CHTransitDbUtilities(CHTransitRouteSelectionActivity.this);				 
				// gvref is shared with the feed utilities for the routes download.
				CHTransitFeedUtilities proutesobj = new CHTransitFeedUtilities(dbnew,gvref);
	  	     	// call routes routine
				proutesobj.RoutesWrapper(null);
				
		       }catch (Exception e){
		    	   e.printStackTrace();
		    	   task = "Failure";
	           }
			}catch (Throwable t){
				task = "Failure";
			} 
			return task;
		}
		
		protected void onProgressUpdate(Object...values){

		}		


		protected void onPostExecute(String result) {
               // This checks the dialog before dismissing, in case it was already closed.
               if (activityref.dialog.isShowing()) {
                   activityref.dialog.dismiss();
               }
               if (!result.equals("Success")) {
               	Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
               	return;
               }
               
               // 0 opens route selection, 1 vehicle tracking and 2 real-time route selection. Any
               // other value only dismisses the dialog.
               if(ActivityFlag == 0)
               {  
               	// create intent for route selection activity
   	    		Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
				// start route selection activity
				startActivity(i);
				// finish up the current activity
				finish();
				}
				else
				if(ActivityFlag == 1)
				{
	               	// create intent for vehicle tracking activity
	   	    		Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
					// start vehicle tracking activity
					startActivity(i);
					// finish up the current activity
					finish();
				}else
				if(ActivityFlag == 2)
				{
					// create intent for real time route selection activity
					Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
					// start real time route selection activity
					startActivity(i);
					// finish up the current activity
					finish();	
											
				}
		}
	}	
	
	
	
	/////////////// loads the schedule of the selected route and opens its detail selection ///////////
	private class PrepareRouteDetailsData extends AsyncTask<Void,Object,String>
	{
	private String task="Success";
	private CHTransitRouteSelectionActivity activityref;

	public PrepareRouteDetailsData(CHTransitRouteSelectionActivity activity)
	{
		this.activityref = activity; 
	}

		protected void onPreExecute() {
					  activityref.dialog = new ProgressDialog(activityref);					  
					  activityref.dialog.setMessage("Loading Route Schedule Details..Please Wait");
					  activityref.dialog.show();
		}
		
		/**
		 * Failures are reported as in PrepareRouteData, so the detail activity opens only after
		 * the schedule loaded.
		 */
		protected String doInBackground(Void... urls) {
			try
			{
			 try
		      {
				dbnew = new CHTransitDbUtilities(CHTransitRouteSelectionActivity.this);				  			
				CHTransitFeedUtilities proutedetailsobj = new CHTransitFeedUtilities(dbnew,gvref);
	  	     	// call get route detail routine
			 	proutedetailsobj.RoutesScheduleWrapper(ExistingRouteTag);
				
		       }catch (Exception e){
		    	   e.printStackTrace();
		    	   task = "Failure";
	           }
			}catch (Throwable t){
				task = "Failure";
			} 
					
			return task;
		}
		
		protected void onProgressUpdate(Object...values){

		}		


		protected void onPostExecute(String result) {
               if (activityref.dialog.isShowing()) {
                   activityref.dialog.dismiss();
               }
               if (!result.equals("Success")) {
               	Toast.makeText(getApplicationContext(), "Failed to load Route Schedule Details", Toast.LENGTH_SHORT).show();
               	return;
               }

   	    		Intent i = new Intent("com.solsavel.CHTransitRouteDetailSelectionActivity");

   	    		i.putExtra("RouteTag",ExistingRouteTag);					
   	    		i.putExtra("RouteName",ExistingRouteName);					
   	    				        
                // start route detail selection activity
				startActivity(i);	
				// close up current activity
				finish();
		}
	}		

	 ////////////////////////////////////////////////layout style function /////////////////////////////////////////////
	private void makeAgencyListTagGUI(String sroutetag,String sroutename, int pkid, int index)
	{
	    
		 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		 String paddedroutename;
		 // Names shorter than 100 characters are padded with trailing spaces to 100. For example,
		 // "Red" becomes "Red" followed by 97 spaces. Longer names are shown unchanged.
		 if (sroutename.length() < 100) {
		 paddedroutename = new StringUtils().padRight(sroutename,100);
		 }
		 else
		 {
		 paddedroutename = sroutename; 
		 }

		 View newStopLoclistView; 
		 // inflate route row layout
		 newStopLoclistView  = inflater.inflate(R.layout.realtimerouteselectrow_layout, null); 	          
		 // set route icon
		 ((ImageView)newStopLoclistView.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes); 
     	 // update with route name
     	 final TextView routenametv = (TextView)newStopLoclistView.findViewById(R.id.realtimeroutenametextView); 
     	 routenametv.setText(paddedroutename);	     	 
		 
     	// route image view that opens the route schedule details on click
   		final ImageView routemapim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView); 	          
   		routemapim.setImageResource(R.drawable.routedirection);	            
   		// hide direction icon
   		((ImageView)newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView)).setVisibility(View.INVISIBLE); 
   		// keep the image view so a click can be matched to its route
   		allgetDirectionsImageViews.add(routemapim);           
   		
   		
		// add route row to result table layout     
		realtimeroutetablelayout.addView(newStopLoclistView, index); 
		
		routemapim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageView im = null; 
				// findViewById on a view whose own id matches returns that view, so im is the
				// clicked image view itself.
				im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView); 
		     	// ImageView keeps Object identity for equals, so this finds the exact view that
		     	// was stored for this row.
		     	int k = allgetDirectionsImageViews.indexOf(im); 
		     	// get selected image view and corresponding route tag
		   		String stemp[]=(String[])allstrings.get(k); 
		    	// The tag and name are stored on the activity because PrepareRouteDetailsData
		    	// reads them after its background work. They are then passed on as the "RouteTag"
		    	// and "RouteName" extras.
		    	ExistingRouteTag = stemp[1]; 
		    	ExistingRouteName = stemp[0]; 
		    	PrepareRouteDetailsData prdd = new PrepareRouteDetailsData(CHTransitRouteSelectionActivity.this);
		    	prdd.execute();		
		     	}
		   });	 
		
        // add route name, route tag and id to all string array
		String tmp[]= {sroutename,sroutetag,Integer.toString(pkid)}; 
		// This must be added in the same call and order as the image view, so the index from
		// indexOf in the click handler picks this route. Element 0 is the name, 1 the tag and 2
		// the key.
		allstrings.add(tmp);

      }   	         
	
	//////////////////Menu Options//////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
	    // API 11 and later get a single action-bar item. Older versions inflate the full menu
	    // whose ids are handled in MenuChoice.
	    if (android.os.Build.VERSION.SDK_INT > 10)
	    { 
		    	CreateMenu(menu);
		}else
		{
			MenuInflater blowup = getMenuInflater();		
			blowup.inflate(R.menu.actransit_menu, menu);
		}
		return true;   
	}
	////////////// Get event based on user selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		return MenuChoice(item);
	}
	//////////////////Menu Options//////////	
	private void CreateMenu(Menu menu)
    {    
	     MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
	     {
	          mnu_exit.setIcon(R.drawable.menuicon);
	          mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	     }

    }
	//////////////////Menu Options//////////	
	private boolean MenuChoice(MenuItem item) 
	{
		// On API 11 and later, the selected item is not inspected, because CreateMenu adds only
		// the one toggle item. The switch below serves the XML menu used on older versions.
		if (android.os.Build.VERSION.SDK_INT > 10)
		 { 
			 // This is null until the menu fragment has been added once. isVisible then throws,
			 // and the catch below adds the fragment, so the first tap always opens the menu.
			 CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				
			  try
			  {			 
					// A visible menu is removed and otherwise a new one is added, so the single
					// action-bar item toggles the menu. The tag "MENU_FRAGMENT" must match the one
					// used in add.
					if(menufragment.isVisible())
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
				         fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");							 
						 fragmentTransaction.commit();	
					}
					
			  }catch(Exception e)
			  {
					 FragmentManager fragmentManager = getFragmentManager();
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
	    	case R.id.routeschedule:
	    		// ActivityFlag is set before the task starts. onPostExecute reads it to choose
	    		// which activity to open.
	    		ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
  		     	// call routes routine
			 	prod.execute();  			
	            return true;
		    case R.id.rtarrivals:
		    	ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
  		     	// call routes routine
			 	prdd.execute();  			
	            return true; 		    	
	    	case R.id.vehicletracking:
	    		ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
  		     	// call routes routine
			 	pd.execute();  	    		
	            return true;
	        case R.id.setproximityalert:
		    		Intent b = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
		    		// start select alert location activity
					startActivity(b);
		    		// finish up the current activity
					finish();	    		
		            return true;
		    case R.id.viewfavorites:
	    		Intent a = new Intent("com.solsavel.CHTransitDisplayMapActivity");	
	    		// start display map activity
	    		startActivity(a);			        
	            return true;		    	
	        case R.id.managefavorites:

	    		Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
	    		// start manage favorite location activity
	    		startActivity(i);		
	    		// close up  activity
	    		finish();				
	            return true;	        
            case R.id.exit:		    		
	    		Intent homeIntent = new Intent(Intent.ACTION_MAIN); 
	    		homeIntent.addCategory( Intent.CATEGORY_HOME ); 
	    		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    		startActivity(homeIntent);
	    		finish();
	    		// This ends the whole process after sending the user to the home screen, not just
	    		// this activity.
	    		System.exit(0);
	            return true;
	        default:
	            return false;
		    } 
		 }
	}		

    //////////////// on key down -------------------------/////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// intialize return flag
		boolean returnflag = false;				
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{		
    		// Back always goes to the main activity and finishes this one, instead of returning to
    		// the previous screen.
    		Intent i = new Intent(this,CHTransitMainActivity.class);
    		// start main activity
			startActivity(i);	
			// close up current activity
			finish();
			// consume the event
			returnflag = true;						
		} 
		else 
		{
		    returnflag = super.onKeyDown(keyCode, event);
		}				
		return returnflag;
		
	}	
	
 
	////////////////////////// String utilities //////////////////////////
		private class StringUtils  
		{
		    public  String padRight(String s, int n) 
		    {
		          // This builds the format "%1$-100s" when n is 100, which left-justifies s in a
		          // field n characters wide.
		          return String.format("%1$-" + n + "s", s);  
		    }
		} 	
		    
}
