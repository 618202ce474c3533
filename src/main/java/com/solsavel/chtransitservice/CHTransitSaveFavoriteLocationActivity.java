/*
 * Lets the user name and save, as a favorite location, a latitude and longitude handed over by the
 * launching Intent. Empty names, names already stored and the point 0,0 are refused. The save
 * button's listener counts stored favorites with that name, then inserts and confirms with a
 * dialog. On API levels above 10 the options menu toggles a slide-in menu fragment; on older
 * levels it sends each menu item to another screen. Three of those items first run
 * PrepareRouteData, which loads the route list in the background and reads the shared ActivityFlag
 * field to pick the screen it opens next.
 */
package com.solsavel.chtransitservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CHTransitSaveFavoriteLocationActivity extends Activity
{

    /**
     * Read once in onCreate from the Intent extras. If an extra is absent it defaults to 0, and
     * the save check treats a 0,0 pair as no location.
     */
    private float                  latitude;
	private float                  longitude;
	private Button                 Savebt;
	private TextView               FavName;
	/**
	 * Created in PrepareRouteData.onPreExecute and dismissed in its onPostExecute; it is a field
	 * so both callbacks reach the same instance.
	 */
	private ProgressDialog         dialog;
	private String                 FavNameValue;
	/**
	 * Assigned on the background thread by PrepareRouteData; the save listener declares its own
	 * local of the same name instead.
	 */
	private CHTransitDbUtilities   dbnew;
	/**
	 * Set by MenuChoice before PrepareRouteData runs and read in onPostExecute: 0 opens route
	 * selection, 1 vehicle tracking, 2 real-time route selection. Any other value leaves this
	 * screen open after loading.
	 */
	private int                    ActivityFlag = 0;
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
	
 @Override
	  protected void onCreate(Bundle savedInstanceState)
	 {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.savefavorite_location);
		    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    final Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    latitude = getIntent().getFloatExtra("FavoriteLatitude",0);
		    longitude = getIntent().getFloatExtra("FavoriteLongitude",0);
		   
		    FavName = (TextView) findViewById(R.id.FavNameedittext);
		    Savebt  = (Button)  findViewById(R.id.favsavebutton);
		    
		    

		     Savebt.setOnClickListener(new View.OnClickListener() {
			 
     @Override
     public void onClick(View v)
     {
    	// Stays 0 if the count query throws, so the flow then goes on to the insert branch.
    	int stopcount = 0;
    	
    	FavNameValue = FavName.getText().toString();
    	// Only a zero-length name is rejected; a name made of spaces passes this check.
    	if ((FavNameValue != null) && (!FavNameValue.equalsIgnoreCase("")))
    	{
    		// Only a location at exactly 0,0 is rejected
    		if ((latitude != 0) || (longitude  != 0))
    		{
    			try
    			{
    				
    				CHTransitDbUtilities dbnew = new CHTransitDbUtilities(CHTransitSaveFavoriteLocationActivity.this);
    				
    				
    				try
    				{
    					dbnew.open();
    					// The query yields one row whose first column is the number of favorites
    					// already stored under this name, so moveToFirst must run before
    					// getInt(0).
    					Cursor curstopexistscount = dbnew.getCountFavoriteLocationByName(FavNameValue);
    					
    					curstopexistscount.moveToFirst();
    					

            			stopcount = curstopexistscount.getInt(0);
            			

            			curstopexistscount.close();
            			dbnew.close();
            		}
    				catch (Exception e) 
    				{
    					
    					e.printStackTrace();
					} 

            		
        		     // For example, a count of 1 shows the toast and nothing is inserted.
        		     if (stopcount > 0)
        		      {
        	        	  Toast.makeText(getApplicationContext(),"Stopname already exists.Please enter a new name", Toast.LENGTH_SHORT).show();
        	          }
        		     else
        		     {
        			
        			// Any exception from the insert or from building the dialog falls to the outer
        			// catch, which shows "Failed to save".
        			dbnew.insertFavoriteLocation(FavNameValue, latitude,longitude);
    				
    				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
    						CHTransitSaveFavoriteLocationActivity.this);
    				
    	 			// Setting Dialog Title
    	 			alertDialog.setTitle("Favorite Location");
    	 			alertDialog.setMessage("Favorite Location saved successfully.");
    	 			

    	 			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    	 			{
    	 				public void onClick(DialogInterface dialog, int which) 
    	 				{
    	 					// OK only dismisses the dialog, so the activity stays open for another
    	 					// entry.
    	 					dialog.cancel();
    	 				}
    	 			});
    	 			
    	 			alertDialog.create().show();
    			}
    			

    			}
    			catch (Exception e)
    			{
    				Toast.makeText(getApplicationContext(),"Failed to save",Toast.LENGTH_LONG).show();
    				e.printStackTrace();
    			}
    			
    		}
    		else
    		{
    			// The toast shows both coordinates exactly as they were received.
    			Toast.makeText(getApplicationContext(),"Not a valid location.Cannot save with latitude: " + latitude + " and longitude: " + longitude ,Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
    		Toast.makeText(getApplicationContext(),"Please enter a name for the favorite location",Toast.LENGTH_LONG).show();
    	}
     }
 });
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
        
        finish();
    }

 @Override
    public void onStop()
    {
        super.onStop();
    }
    
    public void onConfigurationChanged(Configuration newConfig) 
	{
	       super.onConfigurationChanged(newConfig);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
      // Inflate the menu; this adds items to the action bar if it is present.
      super.onCreateOptionsMenu(menu);
      // API levels above 10 get a single action-bar item built in code; older levels inflate the
      // full item list from the XML menu resource.
      if (Build.VERSION.SDK_INT > 10)
      {
    	  CreateMenu(menu); 
      }
      else
      {

    	  MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.actransit_menu,menu);
      }
      
      return true;
    }

    /** Create a menu */
    private void CreateMenu(Menu menu) 
    { 
    	  // Group 0, id 0, order 0; selecting it reaches MenuChoice, which on these levels ignores
    	  // the item id.
    	  MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
    	  {	      
    	  mnu_exit.setIcon(R.drawable.menuicon);
    	      mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	  }
    }

    /** Handles item selections */
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return MenuChoice(item);
    }


    private boolean MenuChoice(MenuItem item) 
    {
	CHTransitMenuFragmentActivity menufragmt = null;
	 	 
	boolean menuflag = false;

	// On API levels above 10 every selection toggles the menu fragment and returns true. Below
	// that, the item id chosen from the XML menu decides the action.
	if (Build.VERSION.SDK_INT > 10)
	{
	FragmentTransaction fragmentTransaction = null;
	FragmentManager fragmentManager = null;

	CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	 
	 // Toggle the menu fragment; a missing fragment lands in the catch and is added
	 try
	 {
	 // A visible fragment is removed; otherwise a new one is added over android.R.id.content under
	 // the tag "MENU_FRAGMENT", so the next findFragmentByTag finds it.
	 if ( menufragment.isVisible() ) 
    {
    	
    	fragmentManager = getFragmentManager();
    	
    	
    	fragmentTransaction = fragmentManager.beginTransaction();
    	 
    	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
    	fragmentTransaction.remove(menufragment);
    	fragmentTransaction.commit();		    
        
    } 
    else
    {
    	fragmentManager = getFragmentManager();
    	
    		
    	fragmentTransaction = fragmentManager.beginTransaction();

    	
    	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
    	menufragmt = new CHTransitMenuFragmentActivity();        	        	
    	fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT" );
      
        fragmentTransaction.commit();		    
    }
	 }
	 catch (Exception e)
	 {
		 fragmentManager = getFragmentManager();
    	
    		
    	fragmentTransaction = fragmentManager.beginTransaction();

    	
    	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
    	menufragmt = new CHTransitMenuFragmentActivity();        	        	
    	fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT" );
      
        fragmentTransaction.commit();		    
    
	 }
	 menuflag = true;
	}
	else
	{
		
		switch (item.getItemId())
		{
		       case R.id.rtarrivals:
		       {
		               // The flag must be set before execute, because onPostExecute reads it to
		               // pick the real-time screen.
		               ActivityFlag = 2;
		               PrepareRouteData prdd = new PrepareRouteData(this);
		               prdd.execute();
		               menuflag = true;
		               
		               break;
		       }

		       case R.id.managefavorites:
		       {
		               Intent manageIntent = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
		               startActivity(manageIntent);
		               // Finishing here keeps Back from returning to this screen; the
		               // view-favorites branch does not finish, so this screen stays beneath the
		               // map.
		               finish();
		               menuflag = true;
		               break;
		       }
		       case R.id.viewfavorites:
		       {
		               Intent viewIntent = new Intent("com.solsavel.CHTransitDisplayMapActivity");
		               startActivity(viewIntent);
		               menuflag = true;
		               break;
		       }
		       case R.id.setproximityalert:
		       {
		               Intent alertIntent = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
		               startActivity(alertIntent);
		               finish();
		               menuflag = true;
		               
		               
		               break;
		       }
		       case R.id.routeschedule:
		       {
				ActivityFlag = 0;
				       PrepareRouteData prod = new PrepareRouteData(this);
				       prod.execute();
		               menuflag = true;
		               
		               break;
		       }
	
		       case R.id.vehicletracking:
		       {
					ActivityFlag = 1;
		               PrepareRouteData pd = new PrepareRouteData(this);
		               pd.execute();
		               menuflag = true;
		               break;
		       }
		       
		       case R.id.exit:
		       {
		               // Brings up the home screen, finishes, then System.exit(0) ends the
		               // process, so the lines after it never run.
		               Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		               homeIntent.addCategory( Intent.CATEGORY_HOME );
		               homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		               startActivity(homeIntent);
		               finish();
		               System.exit(0);
		               menuflag = true;
		       		   break;
		       }
		}
	}
	
	return menuflag;  	
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
         
		boolean handled = false;
		
        // Back always starts a new CHTransitMainActivity and finishes this one, in place of the
        // default back behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
           	Intent intent = new Intent(CHTransitSaveFavoriteLocationActivity.this,CHTransitMainActivity.class);
           	startActivity(intent);
			finish();
			handled = true;

		}
        else
        {
        	handled = super.onKeyDown(keyCode, event);	
        }
        
        return handled;
    }
    
    /**
     * onPreExecute shows the progress dialog on the UI thread. doInBackground loads the routes,
     * and onPostExecute dismisses the dialog and moves on according to ActivityFlag.
     */
    private class PrepareRouteData extends AsyncTask<Void,Object,String>
	{
	       /**
	        * "Failure" when loading fails; onPostExecute then stays here with a message.
	        */
	       private String task = "Success";
	       /**
	        * Used only as the Context for the progress dialog.
	        */
	       private CHTransitSaveFavoriteLocationActivity activityref;
	      
	       public PrepareRouteData(CHTransitSaveFavoriteLocationActivity activityref) 
	       {
	               this.activityref = activityref;
	       }

	       @Override
	       protected void onPreExecute()
	       {
	               dialog = new ProgressDialog(activityref);
	               dialog.setMessage("Loading Route List..Please Wait");
	               dialog.show();
	       }


	@Override
	protected String doInBackground(Void... params)
	{
    
		try
		{
			CHTransitFeedUtilities feedobj;
			
			try
			{
				// RoutesWrapper(null) does the loading through a fresh database helper and the
				// shared gvref. Its return value is ignored; only whether it throws decides the
				// result.
				dbnew  = new CHTransitDbUtilities(CHTransitSaveFavoriteLocationActivity.this);
				feedobj = new CHTransitFeedUtilities(dbnew,gvref);
				
				feedobj.RoutesWrapper(null);
				
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				task = "Failure";
			}			
    	
	}
	catch (Throwable t)
	{
		// Catching Throwable also turns Errors, not just Exceptions, into "Failure", so the task
		// always returns a string.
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
	// The guard skips dismiss when the dialog is no longer showing.
	if ( dialog.isShowing() )
	{
	       dialog.dismiss();	   
	}
	if (!result.equals("Success")) {
		Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
		return;
	}
	 
	
	
	
	if(ActivityFlag == 0)
	{
		Intent intent = new Intent("com.solsavel.CHTransitRouteSelectionActivity");	 
		
		startActivity(intent);
		finish();
	}
	else if(ActivityFlag == 1)
	{
		Intent intent = new Intent("com.solsavel.CHTransitVehicleTrackActivity");	 
		
		startActivity(intent);
		finish();
	}
	else if(ActivityFlag == 2)
	{
		Intent intent = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");	 
		
		startActivity(intent);
		finish();
	}
    
}

	}
	
    
}
