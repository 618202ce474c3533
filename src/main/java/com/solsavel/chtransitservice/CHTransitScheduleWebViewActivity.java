/*
 * Shows a route schedule, handed over as an HTML string by the launching Intent, in a landscape
 * WebView with zoom controls. The route name and tag are kept only so that Back can reopen the
 * route detail screen with them. The options menu and the PrepareRouteData loader behave as on the
 * save-favorite screen. On API levels above 10 any menu selection toggles the slide-in menu
 * fragment. On older levels, items either start another screen directly or load the route list in
 * the background, then open the screen picked by ActivityFlag.
 */
package com.solsavel.chtransitservice;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class CHTransitScheduleWebViewActivity extends Activity
{
/**
 * Not used for display; it is passed back in the Back Intent together with RouteTag.
 */
private String RouteName;
private String RouteTag;
/**
 * Passed with Encoding to loadDataWithBaseURL to tell the WebView how to read the string.
 */
final String MimeType = "text/html";
final String Encoding = "UTF-8";
/**
 * The whole page, taken from the "HTMLCalendar" extra.
 */
private String htmlcontent;
/**
 * Written by MenuChoice, read in onPostExecute: 0 route selection, 1 vehicle tracking, 2 real-time
 * route selection.
 */
private int ActivityFlag = 0;
private CHTransitDbUtilities dbnew;
private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
/**
 * Shared between PrepareRouteData's onPreExecute and onPostExecute.
 */
private ProgressDialog dialog;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.schedulewebview_layout);
      // Landscape is forced so the schedule table gets the wider screen.
      setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      final Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      RouteName = getIntent().getStringExtra("RouteName");
	  RouteTag  = getIntent().getStringExtra("RouteTag");
      htmlcontent = getIntent().getStringExtra("HTMLCalendar");
      
      WebView wv = (WebView) findViewById(R.id.ScheduleWebView);
      
      WebSettings webSettings = wv.getSettings();
      //Zoom controls for webview.
      webSettings.setBuiltInZoomControls(true);

      // The page comes from the in-memory string rather than a network URL.
      wv.loadDataWithBaseURL("",htmlcontent,MimeType,Encoding, "");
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
    // Newer API levels build one action-bar item in code; older ones inflate the XML menu items.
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
      // All selections go through MenuChoice, whose result is returned to the framework.
      return MenuChoice(item);
  }


  private boolean MenuChoice(MenuItem item) 
  {
	CHTransitMenuFragmentActivity menufragmt = null;
	 	 
	boolean menuflag = false;

	// Above API level 10 the item id is not checked: each press adds or removes the menu fragment
	// tagged "MENU_FRAGMENT".
	if (Build.VERSION.SDK_INT > 10)
	{
	FragmentTransaction fragmentTransaction = null;
	FragmentManager fragmentManager = null;

	CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	 
	 // Toggle the menu fragment; a missing fragment lands in the catch and is added
	 try
	 {
	 // If no fragment has the tag, menufragment is null, and that path ends in the catch, which
	 // adds a new fragment.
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
	               // Set before execute so the loader opens the real-time route screen when it
	               // finishes.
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
	               // Finishing after startActivity drops this screen from the back stack; view
	               // favorites does not finish.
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
	               Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	               homeIntent.addCategory( Intent.CATEGORY_HOME );
	               homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               startActivity(homeIntent);
	               finish();
	               // Ends the process after the home screen starts, so menuflag is never set and
	               // the method never returns.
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
	
	  // Back reopens the route detail screen with the same route name and tag, instead of popping
	  // to whatever started this one.
	  if ((keyCode == KeyEvent.KEYCODE_BACK))
	  {
	     	Intent intent = new Intent("com.solsavel.CHTransitRouteDetailSelectionActivity");
	     	intent.putExtra("RouteName",RouteName);
	     	intent.putExtra("RouteTag",RouteTag);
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
   * Loads the route list off the UI thread between the progress dialog's show and dismiss, then
   * opens the screen chosen by ActivityFlag.
   */
  private class PrepareRouteData extends AsyncTask<Void,Object,String>
	{
      /**
       * "Failure" when loading fails; onPostExecute then stays here with a message.
       */
      private String task = "Success";
       private CHTransitScheduleWebViewActivity activityref;

       
       public PrepareRouteData(CHTransitScheduleWebViewActivity activityref) 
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
		// Builds a new database helper and feed helper sharing gvref; any exception from
		// RoutesWrapper marks the task "Failure".
		dbnew  = new CHTransitDbUtilities(CHTransitScheduleWebViewActivity.this);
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
	// Also catches Errors, so doInBackground always returns either "Success" or "Failure".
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

	if ( dialog.isShowing() )
	{
	       dialog.dismiss();	   
	}
	// On failure a toast is shown and the user stays on the schedule.
	if (!result.equals("Success")) {
		Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
		return;
	}
	 
	
	// For example, a route-schedule selection set the flag to 0, so route selection opens and this
	// screen finishes.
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
