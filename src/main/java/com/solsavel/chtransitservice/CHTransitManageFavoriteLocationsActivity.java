/*
 * Shows the stored favorite locations as table rows, five at a time, and deletes them one at a
 * time or by checkbox selection. onCreate reads the first page from CHTransitDbUtilities, and the
 * load-more button repeats the same read. Both reads pass maxpid to the query and then set it to
 * the id of the last row read. Each row's delete button, checkbox and string values go into three
 * parallel lists at the same position, so the list index of a widget gives that row's primary key.
 * Deletes and route loading run in AsyncTask subclasses, and after a delete the activity
 * relaunches itself with the current search text, rebuilding the list from its first page.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CHTransitManageFavoriteLocationsActivity extends Activity{

	private TextView headertextview;
	private TextView searchedittext;
	private ImageView searchimageview;
	private TableLayout favtablelayout;
	private CheckBox cbselectall;
	private Button deleteSelBT;
	private Button LoadMorebt;
	private String FavQuery;
	private ProgressDialog dialog;
	
	private CHTransitDbUtilities dbnew;
	private Cursor curfavloc;
	
	/**
	 * Parallel to allgetSelectcb and allstrings: entry i of each list belongs to the i-th row
	 * built, which is how a clicked widget is mapped back to its row.
	 */
	private final ArrayList<Button> allgetDeleteButtons = new ArrayList<Button>();
	private final ArrayList<CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	/**
	 * Each entry holds name, latitude, longitude and primary key as strings, in that order; index
	 * 3 is parsed back to an int when deleting.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	/**
	 * Primary key of the row whose own delete button was pressed; PrepareTaskData reads it when
	 * tasktypeflag is 2.
	 */
	private int SelId;
	/**
	 * PrepareTaskData sets this to 1 on its background thread, and the delete click handlers poll
	 * it on the UI thread; volatile makes that write visible to the polling loop. It is never set
	 * back to 0, and every delete ends by relaunching the activity, whose new instance starts at
	 * 0.
	 */
	private volatile int preptaskflag = 0;
	/**
	 * Passed to each favorites query and overwritten with column 0 of every row read, so after a
	 * page it holds the id of the last row shown.
	 */
	private int maxpid = 0; //start load More id finding from 0;
	/**
	 * Table position of the row being added, while prevtagguiindex is the first position of the
	 * next page. For example, the first page fills positions 0 to 4 and prevtagguiindex becomes 5,
	 * so a second page fills 5 to 9.
	 */
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;
	private int tasktypeflag = 1;//1:prefilling,2:deleting favlocation,3:deleting favlocations 

	private int ActivityFlag = 0;//0: routeSelection Prepare 1:VehicleTranck PrepareData 2:Real Time Arrivals
	
	/**
	 * Handed to CHTransitFeedUtilities in PrepareRouteData.
	 */
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managefavlocations_layout);
		this.allstrings.clear();
		
		//Force the Application to be PORTRAIT Mode Only
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
        //Keep screen always ON during runtime
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
        //get the Query to see if we need to Browse with Text or just load,if new Query is null,it is loading only mode,else Query mode
        FavQuery = getIntent().getStringExtra("BrowseFavQuery");
        
		this.allgetDeleteButtons.clear();
		this.allgetSelectcb.clear();
		
		searchedittext = (TextView) findViewById(R.id.searchfavloceditText);
		// Puts the query back into the search box, so a relaunched screen shows what was searched.
		searchedittext.setText(this.FavQuery);
		searchimageview = (ImageView) findViewById(R.id.searchimageView);
		
		cbselectall = (CheckBox) findViewById(R.id.favlocselectallcheckBox);
		
		headertextview = (TextView) findViewById(R.id.favlocationstextView);
		headertextview.setText("Favorite Locations");
		
		favtablelayout = (TableLayout) findViewById(R.id.favlocdettablelayout);
		String vfavname;
		float vlatitude,vlongitude;
		int k=0;

		try{
	
		dbnew = new CHTransitDbUtilities(CHTransitManageFavoriteLocationsActivity.this);
    	dbnew.open();
		
    	// Non-empty text uses the by-name query; null or empty text lists all favorites.
    	if (null != this.FavQuery && !this.FavQuery.equalsIgnoreCase("")){
    		curfavloc = dbnew.getFavoriteLocationByName(this.FavQuery, this.maxpid);
    	}
    	else{
    		curfavloc = dbnew.getFavoriteLocation(this.maxpid);
    	}
    	
    	curfavloc.moveToFirst();
    	
    	// Reads at most five rows. If fewer come back, reading past the last one throws and the
    	// catch block ends the page. In that case the prevtagguiindex update below does not run.
    	for (k=0;k<5;k++){
    		
    		 // Column order used throughout: 0 primary key, 1 name, 2 latitude, 3 longitude.
    		 vfavname = curfavloc.getString(1);
    		 vlatitude = curfavloc.getFloat(2);
    		 vlongitude = curfavloc.getFloat(3);
    		 this.maxpid = curfavloc.getInt(0);
    		
    		 tagguiindex = prevtagguiindex + k;
    		 
    		 makeAgencyListTagGUI(vfavname,vlatitude,vlongitude,this.maxpid,tagguiindex);
    		
    		 curfavloc.moveToNext();  
    		
    	} //k
    	
    	prevtagguiindex = tagguiindex + 1;
    	curfavloc.close();
        dbnew.close();
    
		}catch(Exception e){
			if (curfavloc != null) curfavloc.close();
			dbnew.close();
			// k is still 0 only when the first read failed, so the message appears only when the
			// page got no rows at all.
			if (k == 0){
	        Toast.makeText(getApplicationContext(), "No Favorite Locations to load",
	        		  Toast.LENGTH_SHORT).show();
			}
		}

		searchimageview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
					
                //reload the list with the entered search text
				FavQuery = searchedittext.getText().toString();
				// Relaunches this activity with the typed text instead of filtering in place, so
				// maxpid, the table indices and the three lists all start again from their initial
				// values.
				Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				i.putExtra("BrowseFavQuery",FavQuery);
				startActivity(i);
				finish();	
				
			}

			});
		
		
		cbselectall.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
					
				// Applies the select-all state to every row checkbox built so far, including rows
				// added by load more.
				if (cbselectall.isChecked()) {
		            // Perform action on clicks

					for (CheckBox cb : allgetSelectcb) {
		         		cb.setChecked(true);
		         	}
		         } 
		         else {
		            // Perform action on clicks, when checkbox is unchecked
		        	 
		        	 for (CheckBox cb : allgetSelectcb) {
			         		cb.setChecked(false);
			         	}
		         }
				
		     }

			});
		
        deleteSelBT = (Button) findViewById(R.id.deleteselectbutton);
        deleteSelBT.setOnClickListener(new Button.OnClickListener() {
 			
 			public void onClick(View arg0) {
 				
 				int m = 0;
 				// The dialog is shown here rather than in onPreExecute;
 				// PrepareTaskData.onPostExecute dismisses it.
 				dialog = new ProgressDialog(CHTransitManageFavoriteLocationsActivity.this);
 				dialog.setMessage("Deleting Favorites..Please Wait");
 				dialog.show();
 				
				tasktypeflag = 3 ;//Delete Selected Favorite Locations
				PrepareTaskData ptd = new PrepareTaskData(CHTransitManageFavoriteLocationsActivity.this);
				ptd.execute();
				
				// Spins on the UI thread until the background task sets preptaskflag, so the
				// relaunch below happens only after the deletes have run.
				while (preptaskflag == 0) {
             		m++;
 				}
				
				// The relaunch keeps the current query so the rebuilt list matches the search.
				Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				i.putExtra("BrowseFavQuery",FavQuery);
				startActivity(i);
				finish();
 				
 			 } 
 		});
        
		
        LoadMorebt = (Button) findViewById(R.id.loadmorefavbutton);
        LoadMorebt.setOnClickListener(new Button.OnClickListener() {
 			
 			public void onClick(View arg0) {
					
				// Repeats onCreate's page read with the current maxpid and prevtagguiindex,
				// appending up to five more rows after those already shown.
				int k=0;
				String vfavname;
				float vlatitude,vlongitude;

				try{
				dbnew = new CHTransitDbUtilities(CHTransitManageFavoriteLocationsActivity.this);
		    	dbnew.open();
		    	
		    	if (null != FavQuery && !FavQuery.equalsIgnoreCase("")){
		    		curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
		    	}
		    	else{
		    		curfavloc = dbnew.getFavoriteLocation(maxpid);
		    	}
		
				curfavloc.moveToFirst();
	        	
			    	for (k=0;k<5;k++){
			    		
			    		vfavname = curfavloc.getString(1);
			    		vlatitude = curfavloc.getFloat(2);
			    		vlongitude = curfavloc.getFloat(3);
			    		maxpid = curfavloc.getInt(0);
			    		
			    		tagguiindex = prevtagguiindex + k;
			    		
			    		makeAgencyListTagGUI(vfavname,vlatitude,vlongitude,maxpid,tagguiindex);
			    		
			    		curfavloc.moveToNext();
			    		
			    	}
			    	
			    prevtagguiindex = tagguiindex + 1;	
			    		
				curfavloc.close();
			    dbnew.close();
			    
				}catch(Exception e){
					if (curfavloc != null) curfavloc.close();
					dbnew.close();
					// Shown only when the next page produced no rows at all.
					if (k == 0){
	                Toast.makeText(getApplicationContext(), "No Favorite Locations to load",
	          		  Toast.LENGTH_SHORT).show();
					}
				}
 		} 
 		});
	    
	}
	
	/**
	 * Inflates one row for a favorite and inserts it into the table at position index. It appends
	 * the row's delete button, checkbox and string values to the end of the three parallel lists
	 * in the same call, keeping their indices aligned. Names shorter than 100 characters are
	 * padded on the right with spaces to 100; longer names are shown unchanged. The row's delete
	 * button starts a single-row delete and then relaunches the activity.
	 */
	private void makeAgencyListTagGUI(String stopname,float latitude,float longitude,int pkid,int index){
		
		String vfavname,jlatitude,jlongitude;
		vfavname = stopname;
		jlatitude = "Latitude : " + Float.toString(latitude);
		jlongitude = "Longitude : " + Float.toString(longitude);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final StringUtils su = new StringUtils();
		String paddedstopname;
		if (vfavname.length() < 100){
		    paddedstopname = su.padRight(vfavname, 100);
		}
		else{
			paddedstopname = vfavname;
		}
		
		  View newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout, null);
		  TextView favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.favlocnametextView);		
		  favlocnametv.setText(paddedstopname);
		  TextView favlocdesctv = (TextView) newFavLoclistView.findViewById(R.id.favlocdesctextView);
		  favlocdesctv.setText(jlatitude + "\n" + jlongitude);
		  Button getDeletebt = (Button) newFavLoclistView.findViewById(R.id.favlocdelete);
		  allgetDeleteButtons.add(getDeletebt);
		  CheckBox getcbselect = (CheckBox) newFavLoclistView.findViewById(R.id.getfavloc);
		  allgetSelectcb.add(getcbselect);
		  
		  favtablelayout.addView(newFavLoclistView, index);
		  
		  
		  getDeletebt.setOnClickListener(new View.OnClickListener() {
	         	
				@Override
				public void onClick(View v) {
		    		
					dialog = new ProgressDialog(CHTransitManageFavoriteLocationsActivity.this);
	 				dialog.setMessage("Deleting Favorites..Please Wait");
	 				dialog.show();
					
					//find the delete button clicked
					Button bt = (Button) v.findViewById(R.id.favlocdelete);
					// v is the clicked button itself. Its position in allgetDeleteButtons equals
					// its row's position in allstrings, because both were appended in the same
					// call.
					int k = allgetDeleteButtons.indexOf(bt);
					//find from allstrings for the ID
					String stemp[] =(String[]) allstrings.get(k);
					// Index 3 holds the primary key written into tmp at the end of this method.
					SelId = Integer.parseInt(stemp[3]);
					tasktypeflag = 2;//delete single row id;
					PrepareTaskData ptd = new PrepareTaskData(CHTransitManageFavoriteLocationsActivity.this);
					ptd.execute();
					
					// Same wait as the delete-selected handler, with k reused as the loop counter.
					while (preptaskflag == 0) {
	              		k++;
	  				}
					
					Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
					i.putExtra("BrowseFavQuery",FavQuery);
					startActivity(i);
					finish();
	             
		         }
		          
		      });
		
		      // Appended in the same call as the button and checkbox above, so all three lists
		      // gain an entry at the same index.
		      String[] tmp = {stopname,Float.toString(latitude),Float.toString(longitude),Integer.toString(pkid)};
		      allstrings.add(tmp);	 
		
	}
	
	@Override
    public void onResume(){
		super.onResume();
	}
    
	@Override
    public void onPause(){
		super.onPause();
	}
	
    @Override    
    public void onDestroy(){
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
	public boolean onCreateOptionsMenu(Menu menu){
	   super.onCreateOptionsMenu(menu);
	   
	   // API levels above 10 get a single always-shown action item that toggles the menu fragment;
	   // older devices inflate the full options menu resource.
	   if (Build.VERSION.SDK_INT > 10){
		   CreateMenu(menu);
	   }
	   else{	   
	   MenuInflater inflater = getMenuInflater();
	   inflater.inflate(R.menu.actransit_menu, menu);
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
	public boolean onOptionsItemSelected(MenuItem item){
		
		return MenuChoice(item);
	}
	
	private boolean MenuChoice(MenuItem item) {
	    
		// On these API levels every item toggles the fragment, since the only item added is the
		// one from CreateMenu.
		if (Build.VERSION.SDK_INT > 10){
		
			CHTransitMenuFragmentActivity menufragment = null;
	        menufragment = (CHTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	        
	        try{
	        	// findFragmentByTag returns null when no fragment has the tag, so the first press
	        	// throws here and the catch block adds the fragment.
	        	if (menufragment.isVisible()){
	        		//clean up,remove it from the view
	    		    FragmentManager fragmentManager = getFragmentManager();
	    	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    	        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
	    	  	    fragmentTransaction.remove(menufragment);
	    	  	    fragmentTransaction.commit();
	        	}
	        	else{
	        		FragmentManager fragmentManager = getFragmentManager();
	        	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        	    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
	        	    menufragment = new CHTransitMenuFragmentActivity();
	        	    fragmentTransaction.add(android.R.id.content, menufragment,"MENU_FRAGMENT");
	        	    fragmentTransaction.commit();
	        	}
	        }
	        catch(Exception e){
  		    //no menu fragment yet, add it
  		    FragmentManager fragmentManager = getFragmentManager();
     	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
     	    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
     	    menufragment = new CHTransitMenuFragmentActivity();
     	    fragmentTransaction.add(android.R.id.content, menufragment,"MENU_FRAGMENT");
     	    fragmentTransaction.commit();
	        }
	        
	    return true;
	    
		}
		else{
			// Item ids from R.menu.actransit_menu, reached only on API level 10 and below.
			switch (item.getItemId()) {
		    case R.id.rtarrivals:		    	
		    	{
		    	// ActivityFlag selects the screen opened by PrepareRouteData.onPostExecute.
		    	this.ActivityFlag = 2;
		   	    PrepareRouteData prdd = new PrepareRouteData(CHTransitManageFavoriteLocationsActivity.this);
				prdd.execute();
		    	return true;
		    	}
		    case R.id.managefavorites:
		    	{
		    	Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
		    	return true;
		    	}
		    case R.id.viewfavorites:
		    	{
		    	Intent a = new Intent("com.solsavel.CHTransitDisplayMapActivity");
				startActivity(a);
		    	return true;
		    	}
		    case R.id.setproximityalert:
		    	{
				Intent b = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(b);
			    finish();
		    	return true;
		    	}
			case R.id.routeschedule:	    	
		    	{
		    	this.ActivityFlag = 0;
		    	
		   	    PrepareRouteData prod = new PrepareRouteData(CHTransitManageFavoriteLocationsActivity.this);
				prod.execute();
		    	return true;
		    	
		    	}
					
			case R.id.vehicletracking:	    	
		    	{
		    	this.ActivityFlag = 1;
		   	    PrepareRouteData pd = new PrepareRouteData(CHTransitManageFavoriteLocationsActivity.this);
				pd.execute();
		    	return true;
		    	}
		    case R.id.exit:
		    	{
		        // Sends the user to the home screen, finishes this activity, and then ends the
		        // process.
		        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		        homeIntent.addCategory(Intent.CATEGORY_HOME);
		        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(homeIntent);
		        finish();
		        System.exit(0);
		    	return true;
		    	}
		    default: return false;
			}
			
		}
		
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back opens CHTransitMainActivity instead of returning to the previous screen, and the
	    // event is consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, CHTransitMainActivity.class);
			startActivity(i);
	        finish();
		    
		    //return true to indicate that you've consumed the event, false to allow it to propagate further
		    return true;
		}
	    else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
    /**
     * Runs the delete chosen by tasktypeflag off the UI thread. A value of 2 deletes SelId, 3
     * deletes every row whose checkbox is checked, and 1 does nothing. preptaskflag is set last,
     * whatever the outcome, so the waiting click handler always continues.
     */
    private class PrepareTaskData extends AsyncTask<Void, Object, String> {

		private String task = "Success"; // set default Task to Success
		private CHTransitManageFavoriteLocationsActivity activityref;

		public PrepareTaskData(CHTransitManageFavoriteLocationsActivity activityref) {
		this.activityref = activityref;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			try{
				try{
					
					dbnew = new CHTransitDbUtilities(CHTransitManageFavoriteLocationsActivity.this);
					if (tasktypeflag != 1){
						if (tasktypeflag == 2){
							int pkid = SelId;
							dbnew.deleteFavoriteLocation(pkid);					
			                // A toast is shown from the UI thread; this one has no looper.
			                activityref.runOnUiThread(new Runnable() { public void run() {
			                Toast.makeText(activityref, "Favorite Location deleted successfully", Toast.LENGTH_SHORT).show(); } });

						}
						else if (tasktypeflag == 3){
							
		 					for (CheckBox cb : allgetSelectcb) {
		 						//find if it is checked
		                         if (cb.isChecked()){
		                        	 // A checkbox's index in allgetSelectcb matches its row in
		                        	 // allstrings, which gives the primary key to delete.
		                        	 int k = allgetSelectcb.indexOf(cb);
		                        	 String stemp[] =(String[]) allstrings.get(k);
		 						     int pkid = Integer.parseInt(stemp[3]);
		 						     dbnew.deleteFavoriteLocation(pkid);
		                         }
		 					 }
		 					
			                 activityref.runOnUiThread(new Runnable() { public void run() {
			                 Toast.makeText(activityref, "Favorite Locations deleted successfully", Toast.LENGTH_SHORT).show(); } });
							
						}
					}
				}	
				catch(Exception e){
					e.printStackTrace();
					// Either catch marks the task as Failure; only this inner one prints the stack
					// trace.
					task = "Failure";
				}
			}
			catch(Throwable t) {	
				task = "Failure";
			}
			
			 // Set after both catch blocks, so a failed delete still releases the waiting click
			 // handler.
			 preptaskflag = 1;
			 return task;
		
		}

		protected void onProgressUpdate(Object... params) {
			
		}

		protected void onPostExecute(String result) {
		
			
			if (this.activityref.dialog.isShowing()) {
				this.activityref.dialog.dismiss();
			}	
			// Any result other than Success means doInBackground caught an exception.
			if (!result.equals("Success")) {
				Toast.makeText(activityref, "Failed to delete favorite locations", Toast.LENGTH_SHORT).show();
			}

	}
	
}
	
	/**
	 * Shows a progress dialog, runs CHTransitFeedUtilities.RoutesWrapper in the background, and on
	 * success opens the screen chosen by ActivityFlag and finishes this one. On failure it only
	 * shows a message and this screen stays open.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		private String task = "Success"; // set default Task to Success
		private CHTransitManageFavoriteLocationsActivity activityref;

		public PrepareRouteData(CHTransitManageFavoriteLocationsActivity activityref) {
		this.activityref = activityref;
		}
		
		@Override
		protected void onPreExecute() {

				this.activityref.dialog = new ProgressDialog(activityref);
				this.activityref.dialog.setMessage("Loading Route List..Please Wait");
				this.activityref.dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			
			try{
			try{
				
				dbnew = new CHTransitDbUtilities(CHTransitManageFavoriteLocationsActivity.this);
				CHTransitFeedUtilities utl = new CHTransitFeedUtilities(dbnew,gvref);
				utl.RoutesWrapper(null);
				
				}catch(Exception e){
				e.printStackTrace();
				task = "Failure";
				}
			}
			catch(Throwable t){
				task = "Failure";
			
			}
			return task;

	}

		protected void onProgressUpdate(Object... params) {
			
		}

		protected void onPostExecute(String result) {
		
			
			if (this.activityref.dialog.isShowing()) {
					this.activityref.dialog.dismiss();
			}	
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (ActivityFlag == 0){
	  	    
			Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
			startActivity(i);
			finish();
			}
			else if (ActivityFlag == 1){
			Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
			startActivity(i);
			finish();
			}
			else if (ActivityFlag == 2){
		  	    
				Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
			
	}
	
	}//asynctask class
	
    private class StringUtils {
       
	public String padRight(String s, int n) {
		
        // Left-justifies s in a field n characters wide. For n of 100, "Main St" becomes those 7
        // characters followed by 93 spaces. Longer strings are not cut.
        return String.format("%1$-" + n + "s", s);  
	   
    }
     
   }
  
}//Mainclass
