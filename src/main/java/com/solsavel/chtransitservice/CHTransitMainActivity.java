/*
 * Main transit screen. On create it starts a background route load, then a worker thread
 * repeatedly walks the stored routes, builds a bulletin for each one and hands it to a main-thread
 * Handler that writes it into a TextView. The shared gvref holder links these steps:
 * InitializeMessage gates the worker against the activity lifecycle, and the feed utilities leave
 * message text and stop lists in it for this class to read. The same screen offers a rate-app
 * dialog, a save-current-location flow that ends in MyLocationListener, a repeating broadcast
 * alarm scheduled once, and a menu that either toggles a slide-in fragment or launches other
 * screens. Some screens are launched only after PrepareRouteData reloads routes; ActivityFlag
 * picks the destination.
 */
package com.solsavel.chtransitservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class CHTransitMainActivity extends Activity {

	
	/*
	 * @class-name    : CHTransitMainActivity
	 * @description   : This class is the base class for the entry point of the Application.
	 */
	
	private String ServiceProvider;
	LocationListener locationListener;
	private LocationManager lm;
	private ProgressDialog dialog;
	private Criteria criteria;
	private CHTransitDbUtilities dbnew;
	private ImageView RateApp;
	private ImageView SaveCurrentLoc;
	private ProgressDialog prgdialog;
	private float favlatitude;
	private float favlongitude;
	/**
	 * Set to 1 only by the disclaimer's OK button; the location listener ignores fixes while it is
	 * 0.
	 */
	private int savefavlocationflag=0;
	private Thread updateUIThread;
	private Runnable updateUI;
	private TextView tvfiller1;
	private TextView tvfiller;
	/**
	 * Written by the worker thread in PrepareMessageBody and read on the main thread by
	 * SetMessageBody.
	 */
	private String BulletinBody;
	private String RouteTag; 
	private String RouteName;
	/**
	 * Shared with CHTransitFeedUtilities, which fills MessageText, messagestopslist and
	 * MessagesStopsListCount that this class reads back.
	 */
	private CHTransitGlobalVariables gvref=new CHTransitGlobalVariables();
	/**
	 * Destination chosen after a route reload: 0 route schedule, 1 vehicle tracking, 2 real-time
	 * arrivals; read in PrepareRouteData.onPostExecute.
	 */
	private int ActivityFlag=0;
	/**
	 * True when the reminder broadcast's PendingIntent already exists, so the alarm is not
	 * scheduled a second time.
	 */
	private boolean alarmDReminderEvents;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	super.onCreate(savedInstanceState);
	
	//--set layout view
	setContentView(R.layout.actransit_main_layout);
	
	
	//---disable orientation change
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	
	
	// The flag is set to 0 right before the test, so the route load always starts here; the worker
	// thread does no route passes until that load's onPostExecute sets it to 1.
	gvref.InitializeMessage=0;
	if(gvref.InitializeMessage==0)
	{
	
	PrepareMessageRoutes pmr=new PrepareMessageRoutes(CHTransitMainActivity.this);
	pmr.execute();	
	}
	
	
	
	//--set textview order
	tvfiller1=(TextView) findViewById(R.id.textViewfiller1);
	tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));
	
	tvfiller=(TextView) findViewById(R.id.textViewfiller2);
	
	
   	
   
	//--initialize location manager, location listener, common proximal location declarations
	lm=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	locationListener = new MyLocationListener();
	criteria = new Criteria();
	criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setSpeedRequired(false);
    criteria.setCostAllowed(true);
    // Only enabled providers are considered, so this is null when every matching provider is off.
    ServiceProvider=lm.getBestProvider(criteria, true);
	
    //----- start a thread to update the UI for alerts----//
	
	final Handler handler=new Handler(){
	    // The Handler is built on the main thread in onCreate, so handleMessage runs there and may
	    // touch the TextView.
	    @SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
		   
	    	try
	    	{
	    		
	    		// The bulletin is shown only when the shared message text is non-empty; any
	    		// exception is printed and the previous text stays on screen.
	    		if(!gvref.MessageText.equalsIgnoreCase("") && gvref.MessageText!=null)
	    		{
	    		   SetMessageBody(tvfiller);   	
	    		}
	    		
	    	}catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    
	      }
	    
	  };
		
	 // The Runnable is kept in updateUI because a Thread cannot be started twice; onRestart wraps
	 // the same Runnable in a new Thread.
	 updateUIThread = new Thread(updateUI = new Runnable() {
		
		@Override
		public void run() {
			
			// Exits once onStop or onDestroy sets InitializeMessage to 2, or once the thread is
			// interrupted. InitializeMessage is 0 while routes load, 1 once PrepareMessageRoutes
			// finishes, and 2 when the activity stops; onRestart sets 1 again for a new worker. The
			// route pass only runs at 1 and repeats for as long as the value stays 1.
			while (gvref.InitializeMessage<2 && !Thread.currentThread().isInterrupted()) {
			    
			    
				if(gvref.InitializeMessage==1 && !Thread.currentThread().isInterrupted())
				{
				
				
				CHTransitDbUtilities dbobj=new CHTransitDbUtilities(CHTransitMainActivity.this);
				dbobj.open();
				// Each row yields the route tag from column 1 and the route name from column 0.
				Cursor curroutes=dbobj.getroutesData(Integer.parseInt("0"), null);
				curroutes.moveToFirst();
					
			    
				
				for(int i=0;i<curroutes.getCount();i++)
				{
				
				 try {
					// The sleep comes first, so each pass shows a route's bulletin about 8 seconds
					// after the previous one, the first one included.
					TimeUnit.SECONDS.sleep(8);
						    RouteTag=curroutes.getString(1);
						    RouteName=curroutes.getString(0);
						    // Builds BulletinBody on this thread from RouteTag and RouteName,
						    // which were set just above.
						    PrepareMessageBody();
						    if(!Thread.currentThread().isInterrupted())
						    {
						    // The empty message only wakes the Handler; the text itself travels
						    // through the BulletinBody field.
						    handler.sendEmptyMessage(0);
				           
						    }
					        curroutes.moveToNext();	   	
					      
					
				} catch (InterruptedException e) {
					// After an interrupt the flag is restored, so the remaining sleeps throw at
					// once, the for loop runs out and the while condition ends the thread.
					dbobj.close();
					e.printStackTrace();
					Thread.currentThread().interrupt();  //reset interrupt status
				}
				
			    }
				curroutes.close();
				dbobj.close();
				
				}
			}	  
			
			// Drops any queued update so the Handler does not touch the view after the worker has
			// ended.
			handler.removeCallbacksAndMessages(null);
		}
	 });
		
	updateUIThread.start();    
	
	
	
	
	//---rate app on play store
	
	
	RateApp=(ImageView)findViewById(R.id.rateimageView);
	RateApp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		    String RatingText=	"Thank you for rating the app.\nDo you want to continue ?";
			
			 final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitMainActivity.this);
		        
		        alertDialog.setTitle("Rate App");
		        alertDialog.setMessage(RatingText);
		        
		        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) { 
		                
		            	//web intent
		            	Intent i = new Intent(Intent.ACTION_VIEW, 
	                               Uri.parse("https://play.google.com/store/apps/details?id=com.solsavel.chtransitservice&hl=en"));
	                       // Opens this app's store listing with whatever app handles the view
	                       // intent.
	                       startActivity(i);
		               
		            	
		            	   	
		            } 
		        });
		        
		        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) { 
		                dialog.dismiss(); 
		            } 
		        });
		        
		        alertDialog.create().show(); 
		
		
		}
		
	});
	
	
		
	//--save current location
	
	SaveCurrentLoc=(ImageView)findViewById(R.id.savecurrentlocationView);
	SaveCurrentLoc.setOnClickListener(new View.OnClickListener() {
		
		@Override
	 		public void onClick(View v) {
			
			String DisclaimerText=	"Application user will have full privileges for saving and managing geo locations of his or her favorite places."+ 
									"Therefore, user will be solely accountable for the confidentiality and maintenance of such data."+
									"Under no circumstances, can any third party or the developer, be held responsible for any damage arising out of theft or loss of such geo location data.";
			
			
			// No provider when location services were off at start: requesting a fix would throw.
			if(ServiceProvider!=null)
			{
							
				 final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitMainActivity.this);
			        
			       alertDialog.setTitle("DISCLAIMER:Save Current Location");
			       alertDialog.setMessage(DisclaimerText);
			        
			       alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int which) { 
			                
			            	
							prgdialog = new ProgressDialog(CHTransitMainActivity.this);
							prgdialog.setMessage("Acquiring Geo Location..Please Wait");
							prgdialog.show();
							
							savefavlocationflag=1; //to obtain data from location provider only when this icon is clicked
							// With a null Looper the single fix is delivered on the calling
							// thread, here the main thread, to
							// MyLocationListener.onLocationChanged.
							lm.requestSingleUpdate(ServiceProvider,locationListener,null);
							
																			   	
			            
			            	
			            } 
			        });
			        
			       
			        alertDialog.create().show(); 
			
				
			}
			else
			{
				Toast.makeText(getApplicationContext(), "No services active to acquire geo location", Toast.LENGTH_SHORT).show();
			}
			
			
			
				
		}
		
	});
	
  
    // With FLAG_NO_CREATE the lookup returns null unless a broadcast PendingIntent with this
    // action and request code 0 already exists, so later launches skip the scheduling below.
    if((PendingIntent.getBroadcast(CHTransitMainActivity.this, 0, new Intent
  			 ("com.solsavel.CHTransitDReminderNotificationReceiver"), PendingIntent.FLAG_NO_CREATE))!=null)
  	  {
  	 	alarmDReminderEvents=true;
  	  }
  	else
  	  {
  		 alarmDReminderEvents=false; 
  	  }
      
  	if(!alarmDReminderEvents)
  	{
  	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
  	    int alarmType = AlarmManager.RTC_WAKEUP ;
  	    long timeOrLengthofWait = 30000L;
  	        //Create a new PendingIntent and add it to the AlarmManager
  	            Intent intentToFire = new Intent("com.solsavel.CHTransitDReminderNotificationReceiver");
  	            // The same action and request code 0 as the lookup above, so the next launch finds
  	            // this PendingIntent.
  	            PendingIntent alarmIntent =PendingIntent.getBroadcast(getBaseContext(), 0 , intentToFire, 0); 
  	            // The alarm repeats every timeOrLengthofWait (30000 ms, i.e. 30 seconds) and wakes
  	            // the device to broadcast the reminder action.
  	            alarmManager.setRepeating(alarmType, 30000,
  	              timeOrLengthofWait, alarmIntent);
  	}




	
	
}
	
	


//------override onResume,onPause,onDestroy,onStop, onConfigurationChanged, onCreateOptionsMenu, onOptionsItemSelected
@Override
public void onResume()
{
	
	super.onResume();
	
}

@Override
public void onPause()
{
	super.onPause();
	// Cancels a pending single location request so no fix arrives while the screen is paused.
	lm.removeUpdates(locationListener);
}

@Override
public void onDestroy()
{
   
	super.onDestroy();
	
	
	
	lm.removeUpdates(locationListener);
	// A value of 2 ends the worker's while loop; the interrupt below also cuts short its 8-second
	// sleep.
	gvref.InitializeMessage=2;
	try
	{
	if(updateUIThread!=null) {updateUIThread.interrupt();}
	}catch(Exception e) {}
	
	finish();
}

@Override
public void onRestart()
{
	super.onRestart();
	// onStop ended the worker thread; a new one takes the message board up again.
	gvref.InitializeMessage=1;
	updateUIThread=new Thread(updateUI);
	updateUIThread.start();
}

@Override
public void onStop()
{
	super.onStop();
	
	lm.removeUpdates(locationListener);
	// The same shutdown as onDestroy; onRestart sets the flag back to 1 and starts a fresh worker.
	gvref.InitializeMessage=2;
	try
	{
	if(updateUIThread!=null) {updateUIThread.interrupt();}
 	}catch(Exception e) {}
}

@Override
public void onConfigurationChanged(Configuration newConfig)
{
	
	super.onConfigurationChanged(newConfig);
	

}

@Override
public boolean onCreateOptionsMenu(Menu menu) {

	super.onCreateOptionsMenu(menu);
	
	   // Above API level 10 the menu is a single action-bar icon that toggles the menu fragment;
	   // older devices inflate the XML menu handled in MenuChoice's switch.
	   if (Build.VERSION.SDK_INT > 10) {
        CreateMenu(menu);
    } else {
    	getMenuInflater().inflate(R.menu.actransit_menu, menu);
    }

   return true;
	

}

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
private void CreateMenu (Menu menu)
{
    MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
    {
       mnu_icon.setIcon(R.drawable.menuicon);
        // Keeps the icon in the action bar instead of the overflow menu.
        mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

   }

 
}


@Override
   // Calls here to dispatch clicks to menu
   public boolean onOptionsItemSelected(MenuItem item) {
   // switch-case there. each menu item gets its own case
   // and calls a separate function
   // then call appropriate menu-action
       
  return  MenuChoice(item);
 
  
   }

//---define menu choices
private boolean MenuChoice(MenuItem item)
{
	
	 // On these devices every menu item, including the single icon, toggles the fragment, and the
	 // switch below is not reached.
	 if (Build.VERSION.SDK_INT > 10) {
	    // get the current fragment manager
        FragmentManager fm = getFragmentManager();

        // get the top-most fragment by tag
         CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) fm.findFragmentByTag("MENU_FRAGMENT");
        // The first time, no fragment has the tag yet, so the lookup returns null, isVisible
        // throws, and the catch block adds the fragment.
        try{
        // determine visibility and add
        if (menufragment.isVisible())
        {
            // hide
        	fm = getFragmentManager();

            // add the transaction
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
             // Removing rather than hiding means the next click builds a new fragment.
             ft.remove(menufragment);
            ft.commit();
        } else {

            // show
        	fm = getFragmentManager();

            // add the transaction
            FragmentTransaction ft = fm.beginTransaction();
            
            // add the fragment
       	   ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
            
            // The tag must match the one used in the lookup, or the fragment would be added again
            // instead of removed.
            ft.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
            ft.commit();
        
        }
   
        
        }catch(Exception e)
        {
        	
        	
        	// show
        	fm = getFragmentManager();

            // add the transaction
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            // add the fragment
           CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
           
           ft.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
           ft.commit();
 	                
        }
            return true;

}else
{
	
	switch (item.getItemId())
    {
       // load item launchers
       case R.id.rtarrivals:
    
       // Set before execute so PrepareRouteData.onPostExecute, which runs later on the main
       // thread, knows where to go.
       ActivityFlag=2;	
   	   PrepareRouteData prdd=new PrepareRouteData(CHTransitMainActivity.this);
	   prdd.execute();
       return true;
       
       // load item launchers
       case R.id.managefavorites:
    	 //-force foreground activity     
    	   Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
   	       startActivity(i);
   		   // The main screen is finished after launching, so returning needs a fresh launch.
   		   finish();
    	   return true;
      
       
       // load item launchers
       case R.id.viewfavorites:
       
 		 Intent viewFavoritesIntent = new Intent("com.solsavel.CHTransitDisplayMapActivity");
   	     startActivity(viewFavoritesIntent);
 		 
         return true;
         
         // load proximal alert launcher
         case R.id.setproximityalert:
        	    Intent alertIntent = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
    	        startActivity(alertIntent);
    	        finish();
           return true;
       
         
         //--load route launcher		
         case R.id.routeschedule:
         
         ActivityFlag=0;	
         PrepareRouteData prod=new PrepareRouteData(CHTransitMainActivity.this);
		 prod.execute();	
         return true;
         
         
         //-load route launcher for vehicle realtime location
         case R.id.vehicletracking:
             
         ActivityFlag=1;	
         PrepareRouteData pd=new PrepareRouteData(CHTransitMainActivity.this);
	     pd.execute();	
         return true;
         
         
       
       case R.id.exit:
    	    
    		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    		  homeIntent.addCategory( Intent.CATEGORY_HOME );
    		  homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  startActivity(homeIntent);

    		  finish();
    		  // Ends the whole process after sending the user to the home screen.
    		  System.exit(0);
    	 
    	

          return true;
         
       
       default:
           return false;
    }
	
	
}

}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode)
    {
   
        // Consuming the back key means back does nothing on this screen; leaving goes through the
        // exit item or the launched screens.
        case KeyEvent.KEYCODE_BACK:
            
           return true;
       
    }
	return super.onKeyDown(keyCode, event);

}

//prepare message routes body
public void PrepareMessageBody()
{

// Runs on the worker thread. Any failure is printed and BulletinBody keeps its previous value.
try
	{
	   String StopsList="";
		
		 dbnew=new CHTransitDbUtilities(CHTransitMainActivity.this);
	     CHTransitFeedUtilities proutefeedobj=new CHTransitFeedUtilities(dbnew, gvref);
		 // Fills gvref's message text and affected-stop list for this route tag; the lines below
		 // read those results.
		 proutefeedobj.MessagesRoutesWrapper(RouteTag);
		
		 for(int i=0;i<gvref.messagestopslist.size();i++)
	      {
		   StopsList+=gvref.messagestopslist.get(i)+"\n";
	      }
		 
		 
		 // Example: name "X", text "Detour", stops A and B give "Route Name :
		 // X\n\nDetour\n\nAffected Stops : \n\nA\nB\n"; with a stop count of 0 the stops part is
		 // left off.
		 BulletinBody="Route Name : "+RouteName+"\n\n"+gvref.MessageText;
		 
		 if(gvref.MessagesStopsListCount>0)
		 { 
		 BulletinBody+="\n\n"+"Affected Stops : "+"\n\n"+StopsList;
		 }
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}


//update UI with Message
public void SetMessageBody(TextView tv)
{

	
  try {
	// Called only from the Handler, so it runs on the main thread.
	tv.setText(BulletinBody);
} catch (Exception e) {
	e.printStackTrace();
}


}

//------private class MyLocationListener-----//
    
    
    private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			
			try
			{
			
						
		         
		      // A fix is used only after the disclaimer's OK button has set the flag.
		      if(loc!=null && savefavlocationflag!=0)
			  {
				
				  
				  // Closes the progress dialog that the OK button opened before the request.
				  if (prgdialog.isShowing()) prgdialog.dismiss();
				  
				  favlatitude=(float) loc.getLatitude();
				  favlongitude=(float) loc.getLongitude();
				   
				  // A position of exactly 0,0 is treated as a failed fix and is not saved.
				  if(favlatitude==0 && favlongitude==0)
				  {
					   Toast.makeText(getApplicationContext(), "Could not acquire geo location.Position cannot be saved.", Toast.LENGTH_LONG).show(); 
				  }
			      else
			      {	  
				   Intent i = new Intent("com.solsavel.CHTransitSaveFavoriteLocationActivity");
				   // Coordinates go as float extras, reduced from the double values the Location
				   // reports.
				   i.putExtra("FavoriteLatitude", favlatitude); //pass lat
				   i.putExtra("FavoriteLongitude", favlongitude);//pass long
				   startActivity(i);
			      }
				  
			   }
			 }catch(Exception e)
			{
				 e.printStackTrace();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			 
			
		}
	}
	
    
    
    
    /**
     * Loads the route list on a background thread when the activity is created; task is never
     * changed from "Success".
     */
    private class PrepareMessageRoutes extends AsyncTask<Void, Object,String>
	{
        private String task="Success";
	    private CHTransitMainActivity activityref;
	    public  PrepareMessageRoutes(CHTransitMainActivity activityref) {
		this.activityref=activityref;
	    }

	    protected void onPreExecute(){
	      
	     
		

	    }

	    protected String doInBackground(Void... params) {
		try{
			
			try
			{

		        dbnew=new CHTransitDbUtilities(CHTransitMainActivity.this);
			    CHTransitFeedUtilities proutefeedobj=new CHTransitFeedUtilities(dbnew, gvref);
			    // The same load as PrepareRouteData, but errors are only printed and never
			    // reported.
			    proutefeedobj.RoutesWrapper(null);
			
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		    
		
		}catch(Throwable t){}
		return task;
	    }

	    protected void onProgressUpdate(Object...item){
	    
	    }

	    protected void onPostExecute(String result){
	    	
	    	// Runs on the main thread after the load; setting 1 lets the worker thread start its
	    	// route passes.
	    	gvref.InitializeMessage=1;
	    	
	       

       }
    }

    
    /**
     * Reloads the route list behind a progress dialog, then opens the screen chosen by
     * ActivityFlag and finishes this one.
     */
    private class PrepareRouteData extends AsyncTask<Void, Object,String>
	{
        private String task="Success";
	    private CHTransitMainActivity activityref;
	    @SuppressWarnings("deprecation")
		public  PrepareRouteData(CHTransitMainActivity activityref) {
		this.activityref=activityref;
	    }

	    protected void onPreExecute(){
	      
		// Stored in the activity's dialog field so onPostExecute can dismiss it.
		dialog = new ProgressDialog(this.activityref);
		dialog.setMessage("Loading Route List..Please Wait");
		dialog.show();
	

	    }

	    protected String doInBackground(Void... params) {
		try{
			
			try
			{

		        dbnew=new CHTransitDbUtilities(CHTransitMainActivity.this);
			    CHTransitFeedUtilities proutefeedobj=new CHTransitFeedUtilities(dbnew, gvref);
			    proutefeedobj.RoutesWrapper(null);
			
			
			}catch(Exception e)
			{
				e.printStackTrace();
				// Any Exception or other Throwable turns the result into "Failure", which
				// onPostExecute reports as a toast.
				task = "Failure";
			}
		    
		
		}catch(Throwable t){task = "Failure";}
		return task;
	    }

	    protected void onProgressUpdate(Object...item){
	    
	    }

	    protected void onPostExecute(String result){
	    	
	       if(dialog.isShowing()) dialog.dismiss();
	       // On failure the user stays on this screen and no activity is started.
	       if (!result.equals("Success")) {
	       	Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
	       	return;
	       }
	       
	       //---Transition to Routes Launcher Activity
	       if(ActivityFlag==0)
	       {
	       Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
	       startActivity(i);
	       // Finishing here removes the main screen from the back stack.
	       finish();
	       }
	       
	       else if(ActivityFlag==1)
	       {
	       Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
	       startActivity(i);
	       finish();
	       }
	       else if(ActivityFlag==2)
	       {
	    	   
	        Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");
	        startActivity(i);
	        finish();
	       }	
	    	
	       
    }
}

}
