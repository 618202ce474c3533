/*
 * Lists the routes that match a search text, taken from the "RouteName" extra, in pages of five
 * read from the route database. Each row offers a route-map icon and a directions icon. onCreate
 * and the Load More button both call getroutesData(maxpid, RouteQuery) and build one row per
 * result through makeAgencyListTagGUI. That method appends to three parallel lists so a click can
 * find its row's strings by position. A click stores the row's tag and name in fields and starts
 * an AsyncTask that fetches route configuration through CHTransitFeedUtilities before opening the
 * next screen. The options menu either toggles a menu fragment or, on older API levels, starts
 * PrepareRouteData with ActivityFlag choosing where to go.
 */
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

public class CHTransitRealTimeRouteSelectionActivity extends Activity
{
	/**
	 * Handed to every CHTransitFeedUtilities that the background tasks build, so all of them share
	 * this one instance.
	 */
	private final CHTransitGlobalVariables gvref=new CHTransitGlobalVariables();
	
	/**
	 * Reassigned on every page load and by every background task, so it only ever refers to the
	 * most recently created helper.
	 */
	private CHTransitDbUtilities dbnew;
	private TextView searchedittext;
	private ImageView searchimageview;
	private ProgressDialog dialog;
	/**
	 * Shared by onCreate and the Load More handler; both paths close it whether the page ends
	 * normally or through an exception.
	 */
	private Cursor currouteloc;
	private TextView headertextview;
	private TableLayout realtimeroutetablelayout;
	/**
	 * Read in PrepareRouteData.onPostExecute: 0 opens route selection, 1 vehicle tracking, 2 this
	 * activity again. It must be set before that task is executed.
	 */
	private int ActivityFlag=0;
	private Button LoadMorebt;
	private String ExistingRouteName;
	/**
	 * Written by a row's click handler before its task starts; the task reads it both on the
	 * background thread and in onPostExecute.
	 */
	private String ExistingRouteTag;
	/**
	 * Row n's map icon is at index n here and its directions icon at index n in the next list. Its
	 * {name, tag, id} strings are at index n in allstrings, because makeAgencyListTagGUI appends
	 * to all three once per row.
	 */
	private final ArrayList<ImageView> allgetRouteMapImageViews=new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetDirectionsImageViews=new ArrayList<ImageView>();
	private ArrayList<String[]> allstrings=new ArrayList<String[]>();
	/**
	 * Id from column 2 of the last row read, passed back to getroutesData as the starting point of
	 * the next page; 0 for the first page.
	 */
	private int maxpid=0;
	/**
	 * Table position of the row being added; prevtagguiindex is the position for the first row of
	 * the next page. For example, a full first page uses 0 to 4 and sets prevtagguiindex to 5, so
	 * the next page uses 5 to 9.
	 */
	private int tagguiindex=0;
	private int prevtagguiindex=0;
	private String RouteQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		allstrings.clear();
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		allgetRouteMapImageViews.clear();
		allgetDirectionsImageViews.clear();
		// getStringExtra gives null when the extra is missing, and that null is passed on to both
		// the search box and the query.
		RouteQuery=getIntent().getStringExtra("RouteName");
		
		searchedittext=(TextView)findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		searchimageview=(ImageView)findViewById(R.id.searchrouteimageView);
		headertextview=(TextView)findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Real Time Arrivals : Select Route");
		realtimeroutetablelayout=(TableLayout)findViewById(R.id.realtimeroutedettablelayout);
		// Holds the loop index reached, so the catch can tell whether the failure came on the very
		// first row of this page.
		int l=0;
		
		// Load the next five routes after maxpid; running out of rows ends the loop via the exception
		try
		{
			dbnew=new CHTransitDbUtilities(this);
			dbnew.open();
			currouteloc=dbnew.getroutesData(maxpid,RouteQuery);
			// On an empty cursor moveToFirst returns false, and the getString below then throws,
			// which lands in the catch with l still 0.
			currouteloc.moveToFirst();
			for(int k=0;k<5;k++)
			{
				l=k;
				String vroutetag=currouteloc.getString(1);
				String vroutename=currouteloc.getString(0);
				// Overwritten on every row, so after the loop it holds the id of the last row
				// shown.
				maxpid=currouteloc.getInt(2);
				tagguiindex=prevtagguiindex+k;
				makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
				currouteloc.moveToNext();
			    
			}
			   // Only reached when all five rows were read; a shorter page ends in the catch and
			   // leaves prevtagguiindex unchanged.
			   prevtagguiindex=tagguiindex+1;
			   currouteloc.close();
			   dbnew.close();
		}
		catch(Exception e)
		{
			if (currouteloc != null) currouteloc.close();
			dbnew.close();
			// A page that ran out after one or more rows ends silently; the toast shows only when
			// nothing at all was added in this call.
			if(l==0)
			{
				
				
				Toast.makeText(getApplicationContext(),"No Routes to load",Toast.LENGTH_SHORT).show();
			}
		}
		
		LoadMorebt=(Button)findViewById(R.id.loadmorerealtimeroutebutton);
		LoadMorebt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			
				
				// Same paging as onCreate: continues from the current maxpid and inserts new rows
				// after the existing ones using prevtagguiindex.
				int m=0;
				try
				{
					dbnew=new CHTransitDbUtilities(CHTransitRealTimeRouteSelectionActivity.this);
					dbnew.open();
					currouteloc=dbnew.getroutesData(maxpid,RouteQuery);
					currouteloc.moveToFirst();
					for(int k=0;k<5;k++)
					{
						m=k;
						String vroutetag=currouteloc.getString(1);
						String vroutename=currouteloc.getString(0);
						maxpid=currouteloc.getInt(2);
						tagguiindex=prevtagguiindex+k;
						makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
						currouteloc.moveToNext();
					    
					}
					   prevtagguiindex=tagguiindex+1;
					   currouteloc.close();
					   dbnew.close();
				}
				catch(Exception e)
				{
					if (currouteloc != null) currouteloc.close();
					dbnew.close();
					// m is 0 only when the failure happened before any row of this batch was
					// added.
					if(m==0)
					{
						
						Toast.makeText(getApplicationContext(),"No Routes to load",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		searchimageview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Restarts this same activity with the new query and finishes the current one, so
				// maxpid, the row indices and all lists start empty again.
				RouteQuery=searchedittext.getText().toString();
				Intent i=new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				i.putExtra("RouteName", RouteQuery);
				startActivity(i);
				finish();
			}
		});
	
		
	}
	
	
	
	/**
	 * Inflates one row, fills in the route name, inserts it at table position index, and attaches
	 * the two click handlers. It then records the row's strings in allstrings.
	 */
	private void makeAgencyListTagGUI(String sroutetag,String sroutename,int pkid,int index)
	{
		String paddedroutename;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Names shorter than 100 characters are padded with trailing spaces to exactly 100, so
		// "Red" becomes "Red" plus 97 spaces; longer names are used unchanged.
		if(sroutename.length()<100)
		{
			paddedroutename=new StringUtils().padRight(sroutename, 100);
		}
		else
		{
			paddedroutename=sroutename;
		}
		View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		ImageView iv= (ImageView)newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
		iv.setImageResource(R.drawable.routes);
		TextView routenametv=(TextView)newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(paddedroutename);
		ImageView routemapim=(ImageView)newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
		// These two appends and the allstrings append at the end must stay in step, since the
		// click handlers map an icon's list position straight to allstrings.
		allgetRouteMapImageViews.add(routemapim);
		ImageView getDirectionim=(ImageView)newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
		allgetDirectionsImageViews.add(getDirectionim);
		// index is a child position in the table and must not exceed its current child count, or
		// addView throws.
		realtimeroutetablelayout.addView(newStopLoclistView,index);
		
		routemapim.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			    // View.findViewById matches the view itself first, so im is the clicked icon;
			    // indexOf then finds by identity which row it belongs to.
			    ImageView im=(ImageView) v.findViewById(R.id.realtimeroutemaprowimageView);
			    int k=allgetRouteMapImageViews.indexOf(im);
			    // The row's allstrings entry is appended after this listener is registered, but it
			    // exists by the time any click can happen.
			    String[] stemp=allstrings.get(k);
			    
			    ExistingRouteTag=stemp[1];
			    ExistingRouteName=stemp[0];
			    Integer.parseInt(stemp[2]);
			    // The activity is passed in only so the task can create its progress dialog.
			    PrepareRouteMapData prmd=new PrepareRouteMapData(CHTransitRealTimeRouteSelectionActivity.this);
			    prmd.execute();
			    
			}
		});
		
		
		getDirectionim.setOnClickListener(new View.OnClickListener()
		{
		@Override	
		public void onClick(View v)
		{
			 // Same lookup as the map icon, using the directions icon list instead.
			 ImageView im=(ImageView) v.findViewById(R.id.realtimeroutedirectionrowimageView);
			    int k=allgetDirectionsImageViews.indexOf(im);
			    String[] stemp=allstrings.get(k);
			    
			    ExistingRouteTag=stemp[1];
			    ExistingRouteName=stemp[0];
			    
			    PrepareDirectionData prdd=new PrepareDirectionData(CHTransitRealTimeRouteSelectionActivity.this);
				prdd.execute();
			    
			
		}
		});
		
		
		
		// The id is stored as text so all three values fit one String array; the order is name,
		// tag, id.
		String[] tmp = {sroutename,sroutetag,Integer.toString(pkid)};
		allstrings.add(tmp);
	
	}
	
	public void onResume()
	{
		super.onResume();
	}
	public void onPause()
	{
		super.onPause();
	}
	public void onDestroy()
	{
		super.onDestroy();
		finish();
	}
	public void onStop()
	{
		super.onStop();
	}
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        // API levels above 10 get a single always-visible action item built in code; older
	        // levels inflate the XML menu whose ids MenuChoice handles.
	        if(android.os.Build.VERSION.SDK_INT>10){
	        CreateMenu(menu);
	        }else{
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.actransit_menu, menu);
	        }
	        return true;
	    }

	    private void CreateMenu(Menu menu)
	    {
	    
	        // Uses item id 0; the newer-API branch of MenuChoice ignores the id, so this item only
	        // toggles the menu fragment.
	        MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
	        {
	              mnu_exit.setIcon(R.drawable.menuicon);
	              mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	           
	        }
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        return MenuChoice(item);
	    }
	    private boolean MenuChoice(MenuItem item) {
	    	
	    	if(android.os.Build.VERSION.SDK_INT>10){
	    		
	    	CHTransitMenuFragmentActivity menufragment;
	    	// findFragmentByTag returns null when no fragment has the tag. isVisible then throws a
	    	// NullPointerException, and the catch below handles that case.
	    	menufragment=(CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	    	try{
	    	// A visible menu is removed with the slide animation; an attached but hidden one is
	    	// replaced by adding a fresh fragment under the same tag.
	    	if(menufragment.isVisible()){
	    		FragmentManager fragmentManager=getFragmentManager();
	    		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
	    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
	    		fragmentTransaction.remove(menufragment);
	    		fragmentTransaction.commit();
	    	}else{
	    		FragmentManager fragmentManager=getFragmentManager();
	    		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
	    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
	    		CHTransitMenuFragmentActivity menufragmt=new CHTransitMenuFragmentActivity(); 
	    		fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
	    		fragmentTransaction.commit();
	    	}
	    	}catch(Exception e){
	    		// No menu fragment attached yet: add one
	    		FragmentManager fragmentManager=getFragmentManager();
	    		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
	    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
	    		CHTransitMenuFragmentActivity menufragmt=new CHTransitMenuFragmentActivity(); 
	    		fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
	    		fragmentTransaction.commit();
	    	
	    	}
	    	
	    	return true;
	    	}else{
	    	// Only reached below API 11, where items come from the inflated XML menu; ids not
	    	// matched fall through to return false so the system can handle them.
	    	switch (item.getItemId()) {


	              
	    	case R.id.rtarrivals:
	    		{
	            	// Flag 2 makes PrepareRouteData reopen this route list after the refresh.
	            	ActivityFlag=2;
	            	PrepareRouteData prdd=new PrepareRouteData(CHTransitRealTimeRouteSelectionActivity.this);
					prdd.execute();
					return true;
	            	
	            	
	    		}
	    	case R.id.managefavorites: {
              	Intent i=new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
        		startActivity(i);
        		finish();
                return true;
            }
            case R.id.viewfavorites: {
            	// Unlike the other menu targets, this activity is not finished here, so back
            	// returns to it.
            	Intent a=new Intent("com.solsavel.CHTransitDisplayMapActivity");
        		startActivity(a);
                return true;

            }
            
            case R.id.setproximityalert: {
            	Intent b=new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
        		startActivity(b);
        		finish();
                return true;
            }
            case R.id.routeschedule: {
            	ActivityFlag=0;
            	PrepareRouteData prod=new PrepareRouteData(CHTransitRealTimeRouteSelectionActivity.this);
				prod.execute();
        		
        		
                return true;

            }  
            case R.id.vehicletracking: {
            	ActivityFlag=1;
            	PrepareRouteData pd=new PrepareRouteData(CHTransitRealTimeRouteSelectionActivity.this);
				pd.execute();
           		
                return true;

            }
            

            case R.id.exit: {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				// Ends the whole process right after sending the user to the home screen.
				System.exit(0);
				return true;
				
                
            }
	    		
	        
	    	} 
	    	return false;}
	      }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back always opens the main activity and finishes this one instead of simply popping
	        // the back stack.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	          
	        	Intent i=new Intent(CHTransitRealTimeRouteSelectionActivity.this,CHTransitMainActivity.class);
	    		startActivity(i);
	    		finish();
	            return true;

	        }
	        return super.onKeyDown(keyCode, event);
	    }
	    
	    
	    /**
	     * Calls RoutesWrapper(null) on a worker thread, then opens the screen chosen by
	     * ActivityFlag and finishes this one.
	     */
	    private class PrepareRouteData extends AsyncTask<Void, Object, String>
	    {
	           private String task="Success";
	           private CHTransitRealTimeRouteSelectionActivity activityref;

	          public PrepareRouteData(CHTransitRealTimeRouteSelectionActivity activityref)
	          {
	             this.activityref=activityref;
	          }
	           
	    	   protected void onPreExecute()
	    	   {
	    		   
	    		   // dialog is one field shared by all three tasks, so each onPreExecute replaces
	    		   // it, and onPostExecute dismisses whichever dialog was created last.
	    		   dialog = new ProgressDialog(activityref);
	               dialog.setMessage("Loading Route List..Please Wait");
	               dialog.show();
	    		  
	    	   }
	    	   
	           protected String doInBackground(Void... args)
		       {
	        	    // Any failure makes task "Failure", and onPostExecute then navigates nowhere.
	        	    try
	        	    {
	        	    
	        	    try {
	        	    
	        	    // Assigns the shared dbnew field from the worker thread.
	        	    dbnew=new CHTransitDbUtilities(CHTransitRealTimeRouteSelectionActivity.this);
	        	 	CHTransitFeedUtilities v_agencyCHTransitobj=new CHTransitFeedUtilities(dbnew,gvref);
	        	 	v_agencyCHTransitobj.RoutesWrapper(null);
	        	 	
	        	    
	        	    }catch(Exception ex){
	        	    ex.printStackTrace();
	        	    task = "Failure";
	        	    }
	        	    
	        	    
	        	    }catch(Throwable t)
	        	    {
	        	    	task = "Failure";
	        	    }
	        	   

	        	    return task;
	    			
	    			
	            } 
	    	   protected void onProgressUpdate(Object... values)
		       { 
	    		     
	    	   }
	         
	    	   
	    	   protected void onPostExecute(String Result)
	    	   {
	    		 if (dialog.isShowing()){
	    		 dialog.dismiss();
	    		 }
	    		 if (!Result.equals("Success")) {
	    		 	Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
	    		 	return;
	    		 }
	    		 
	    		 if(ActivityFlag==0)
	    		 {
	    		 Intent i=new Intent("com.solsavel.CHTransitRouteSelectionActivity");
	    		 startActivity(i);
	    		 finish();
	    		 }
	    		 else if(ActivityFlag==1)
	    		 {
	    			 Intent i=new Intent("com.solsavel.CHTransitVehicleTrackActivity");
		    		 startActivity(i);
		    		 finish();
	    		 }
	    		 
	    		 else if(ActivityFlag==2)
	    		 {
	    			Intent i=new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
		    		startActivity(i);
		    		finish();
	    		 }
	    		 
	    	   }
	    	   
	      }
	    
	    /**
	     * Calls RouteConfigWrapper on the clicked route's tag in the background, then opens the
	     * route map screen with that tag. It does not finish this activity, so back returns to the
	     * list.
	     */
	    private class PrepareRouteMapData extends AsyncTask<Void, Object, String>
	    {
	           private String task="Success";
	           private CHTransitRealTimeRouteSelectionActivity activityref;

	          public PrepareRouteMapData(CHTransitRealTimeRouteSelectionActivity activityref)
	          {
	             this.activityref=activityref;
	          }
	           
	    	   protected void onPreExecute()
	    	   {
	    		   
	    		   dialog = new ProgressDialog(activityref);
	               dialog.setMessage("Drawing Route Map..Please Wait");
	               dialog.show();
	    		  
	    	   }
	    	   
	           protected String doInBackground(Void... args)
		       {
	        	    try
	        	    {
	        	    
	        	    try {
	        	    
	        	    dbnew=new CHTransitDbUtilities(CHTransitRealTimeRouteSelectionActivity.this);
	        	 	CHTransitFeedUtilities prealtimetrackobj=new CHTransitFeedUtilities(dbnew,gvref);
	        	 	// The tag is read from the field when the task runs, so a second click before
	        	 	// then changes which route is loaded.
	        	 	prealtimetrackobj.RouteConfigWrapper(ExistingRouteTag);
	        	    
	        	    
	        	    }catch(Exception ex){
	        	    ex.printStackTrace();
	        	    task = "Failure";
	        	    }
	        	    
	        	    
	        	    }catch(Throwable t)
	        	    {
	        	    	task = "Failure";
	        	    }
	        	   

	        	    return task;
	    			
	    			
	            } 
	    	   protected void onProgressUpdate(Object... values)
		       { 
	    		     
	    	   }
	         
	    	   
	    	   protected void onPostExecute(String Result)
	    	   {
	    		 if (dialog.isShowing()){
	    		 dialog.dismiss();
	    		 }
	    		 // On failure the dialog is closed and the user stays on the list with a toast.
	    		 if (!Result.equals("Success")) {
	    		 	Toast.makeText(getApplicationContext(), "Failed to load Route Map", Toast.LENGTH_SHORT).show();
	    		 	return;
	    		 }
	    		 
	    		 
	    		 Intent i=new Intent("com.solsavel.CHTransitRealTimeRouteMapActivity");
	    		 i.putExtra("RouteTag",ExistingRouteTag);
	    		 startActivity(i);
	    		 
	    	   }
	    	   
	      } 
	    
	    
	    /**
	     * Calls RouteConfigWrapperTerse on the clicked route's tag, then opens the direction
	     * screen with both tag and name and finishes this activity.
	     */
	    private class PrepareDirectionData extends AsyncTask<Void, Object, String>
	    {
	           private String task="Success";
	           private CHTransitRealTimeRouteSelectionActivity activityref;

	          public PrepareDirectionData(CHTransitRealTimeRouteSelectionActivity activityref)
	          {
	             this.activityref=activityref;
	          }
	           
	    	   protected void onPreExecute()
	    	   {
	    		   
	    		   dialog = new ProgressDialog(activityref);
	               dialog.setMessage("Loading Route Details..Please Wait");
	               dialog.show();
	    		  
	    	   }
	    	   
	           protected String doInBackground(Void... args)
		       {
	        	    try
	        	    {
	        	    
	        	    try {
	        	    
	        	    dbnew=new CHTransitDbUtilities(CHTransitRealTimeRouteSelectionActivity.this);
	        	 	CHTransitFeedUtilities prealtimetrackobj=new CHTransitFeedUtilities(dbnew,gvref);
	        	 	// Both this task and PrepareRouteMapData read ExistingRouteTag from the shared
	        	 	// field.
	        	 	prealtimetrackobj.RouteConfigWrapperTerse(ExistingRouteTag);
	        	    
	        	    
	        	    }catch(Exception ex){
	        	    ex.printStackTrace();
	        	    task = "Failure";
	        	    }
	        	    
	        	    
	        	    }catch(Throwable t)
	        	    {
	        	    	task = "Failure";
	        	    }
	        	   

	        	    return task;
	    			
	    			
	            } 
	    	   protected void onProgressUpdate(Object... values)
		       { 
	    		     
	    	   }
	         
	    	   
	    	   protected void onPostExecute(String Result)
	    	   {
	    		 if (dialog.isShowing()){
	    		 dialog.dismiss();
	    		 }
	    		 if (!Result.equals("Success")) {
	    		 	Toast.makeText(getApplicationContext(), "Failed to load Route Details", Toast.LENGTH_SHORT).show();
	    		 	return;
	    		 }
	    		 
	    		 
	    		 Intent i=new Intent("com.solsavel.CHTransitRealTimeDirectionActivity");
	    		 i.putExtra("RouteTag",ExistingRouteTag);
	    		 i.putExtra("RouteName",ExistingRouteName);
	    		 startActivity(i);
	    		 // Finishing here differs from the map task, so back from the direction screen
	    		 // does not return to this list.
	    		 finish();
	    		 
	    	   }
	    	   
	      }  
	    /**
	     * Used only by makeAgencyListTagGUI to pad route names to a fixed width.
	     */
	    private class StringUtils {
	        /**
	        * Right pad a String with spaces
	        * 
	        * @param s The String to pad out.
	        * @param n The size to pad to.
	        * @return The padded String.
	        */
	        public String padRight(String s, int n) {
	            // Builds a format such as "%1$-5s" that left-justifies s in n columns: "ab" with n
	            // 5 gives "ab" plus three spaces, and a string longer than n is returned whole.
	            return String.format("%1$-" + n + "s", s);  
	        }

	    }
	    
}
