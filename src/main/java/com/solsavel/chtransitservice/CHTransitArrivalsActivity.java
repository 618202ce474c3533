/*
 * Shows arrival and departure predictions for one route and stop, five direction rows at a time,
 * and lets the user load more rows, filter by direction, read messages, set a reminder or share a
 * row by email. onCreate reads the route and stop from the intent extras and queries distinct
 * directions through CHTransitDbUtilities. For each direction it calls makeAgencyListTagGUI, which
 * queries that direction's predictions, formats the times and inflates one table row. Three lists
 * grow in step with each row: the reminder icons, the share icons and allstrings, so a clicked
 * icon's position finds its row data. On older platforms, menu choices refresh the route list in
 * PrepareRouteData and then move to a screen chosen by ActivityFlag.
 */
package com.solsavel.chtransitservice;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

public class CHTransitArrivalsActivity extends Activity {
	
	//Declaring UI components
	private TextView searchedittext;
	private ImageView searchimageview;
	private TextView headertextview;
	private TableLayout arrivaltablelayout;
	private Button LoadMorebt;
	/**
	 * The layout's stop-map image view is reused as the messages button; onCreate replaces its
	 * icon.
	 */
	private ImageView Messagesbt;
	
	//Activity input parameters from previous screen
	private String RouteName;
	private String RouteTag;
	private String StopQuery;
	private String DirectionQuery;
	private String RouteDirection;
	private String ArrivalStopTag;
	private String ArrivalStopTitle;
	/**
	 * Set by the older-platform menu before PrepareRouteData runs. Once the refresh succeeds, 0
	 * leads to route selection, 1 to vehicle tracking and 2 to real-time route selection.
	 */
	private int ActivityFlag =0; //default flag

	//Progress Dialog
	private ProgressDialog dialog;
	
	//Reference to database
	private CHTransitDbUtilities dbnew;
	/**
	 * tagguiindex is the table position of the row just added, and prevtagguiindex is where the
	 * next batch starts. With five rows per batch, the first load fills positions 0 to 4 and sets
	 * prevtagguiindex to 5, so Load More inserts at 5 to 9.
	 */
	private int tagguiindex;
	private int prevtagguiindex;
	/**
	 * Holds column 1 of the last direction row read. It starts at 0 and is passed back into
	 * getdistinctpredictionsDirection on the next load.
	 */
	private int maxpid =0;
	
	//Record Set declarations
	private Cursor curarrivalloc;
	private Cursor curarrivaldetails;
	private Cursor curmessage;
	
	//Alert variables
	private long nextarrivalinmillis;
	/**
	 * These three, with nextarrivalinmillis above, hold the first prediction of the direction
	 * being built in makeAgencyListTagGUI. They are fields so the values reach the allstrings
	 * entry added at the end of that method.
	 */
	private String nisdeparture;
	private String nvehicleid;
	/**
	 * The reminder icons, the share icons and allstrings each gain one entry per call to
	 * makeAgencyListTagGUI, in the same order. So the position of a clicked icon in its list is
	 * the position of its row's data in allstrings, and clearing one list without the others would
	 * break that match.
	 */
	private final ArrayList<ImageView> allsetReminderImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allsetShareImageViews = new ArrayList<ImageView>();
	
	private ArrayList<String[]> allstrings = new ArrayList<String[]>(); // direction,pkid,arrivalmillis,arrivaldepartureflag,displaystring,vehicleid
	
	//Reference to Global Variables Class
	private CHTransitGlobalVariables gvref;

	/**
	 * Reads the intent extras, sets up the header and search box, loads the first batch of
	 * directions and wires the search, Load More and messages buttons. The screen is held in
	 * portrait and kept awake while this activity is shown.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoplocations_layout);
		allstrings.clear();
		//Lock the screen to Portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Disable screen from going off
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gvref = new CHTransitGlobalVariables();
		
		prevtagguiindex = 0;
		tagguiindex = 0;
		
		//Get the Intent Extras
		RouteTag = this.getIntent().getStringExtra("RouteTag");
		RouteName = this.getIntent().getStringExtra("RouteName");
		RouteDirection = this.getIntent().getStringExtra("RouteDirection");
		DirectionQuery = this.getIntent().getStringExtra("BrowseDirectionQuery");
		ArrivalStopTag = this.getIntent().getStringExtra("ArrivalStopTag");
		ArrivalStopTitle = this.getIntent().getStringExtra("ArrivalStopTitle");
		StopQuery = this.getIntent().getStringExtra("BrowseStopQuery");
		
		//Clear the resources
		allsetReminderImageViews.clear();
		allsetShareImageViews.clear();
		
		//Search box with the previous direction query
		searchedittext = (TextView) findViewById(R.id.searchstoploceditText);
		searchedittext.setHint("Direction");
		searchedittext.setText(DirectionQuery);
		
		//Search Image view
		searchimageview = (ImageView) findViewById(R.id.searchstopimageView);
		
		//Header
		headertextview = (TextView) findViewById(R.id.stoplocationstextView);
		headertextview.setText("Arrivals for Route : " + RouteName + " and Stop : " + ArrivalStopTitle);
		
		//Table layout for the list
		arrivaltablelayout = (TableLayout) findViewById(R.id.stoplocdettablelayout);
		// k is declared outside the try so the catch can tell whether any row was read before the
		// failure.
		int k = 0;
		try{
			//Connect to the database
			dbnew = new CHTransitDbUtilities(this);
			dbnew.open();
			
			//Filter by the direction query if one was given
			if(DirectionQuery != null && !DirectionQuery.equalsIgnoreCase(""))
				curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid, DirectionQuery);
	    	else
	    		curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid,null);
	    		
			
	    	// Reads five rows per batch. When the cursor holds fewer, getString on the row past
	    	// the end throws, and the catch closes the cursor and database. The toast appears only
	    	// when this happens on the first row, with k equal to 0; rows already added stay on
	    	// screen.
	    	curarrivalloc.moveToFirst();
	    	for(k=0; k<5; k++){
	    		String vdirectiontitle = curarrivalloc.getString(0);
	    		maxpid = curarrivalloc.getInt(1);
	    		// With prevtagguiindex 5 and k 2, the row goes to table position 7.
	    		tagguiindex = prevtagguiindex + k;
	    		makeAgencyListTagGUI(vdirectiontitle,maxpid, tagguiindex);
	    		curarrivalloc.moveToNext();
	    	}
	    	//Update the row index for the next load
	    	prevtagguiindex = tagguiindex + 1;
	    	curarrivalloc.close();
			dbnew.close();
		}catch(Exception e){
			if (curarrivalloc != null) curarrivalloc.close();
			dbnew.close();
			if (k ==0){
				Toast.makeText(getApplicationContext(), "No Arrivals Data to load", Toast.LENGTH_SHORT).show();
			}
		}
				
		//Add onclick listener to handle search 
		searchimageview.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Restarts this same screen with the typed text as the direction filter and
				// finishes the current one, so the whole list is rebuilt. An empty box loads all
				// directions.
				DirectionQuery = searchedittext.getText().toString();
				Intent i = new Intent("com.solsavel.CHTransitArrivalsActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("ArrivalStopTag", ArrivalStopTag);
				i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
				i.putExtra("RouteDirection", RouteDirection);
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("BrowseDirectionQuery", DirectionQuery);
				startActivity(i);
				//Destroy the current activity
				finish();
			}
			
		});
		

		
	    //Load More Button at the bottom with listener 
	    LoadMorebt = (Button) findViewById(R.id.loadmorestopbutton);
	    LoadMorebt.setOnClickListener(new OnClickListener(){
	    	// Same batch load as in onCreate, continuing from the maxpid and prevtagguiindex left
	    	// by the previous batch.
	    	public void onClick(View v){
	    		int k =0;
	    		try{
	    			//Connect to the database
	    			dbnew = new CHTransitDbUtilities(CHTransitArrivalsActivity.this);
	    			dbnew.open();
	    			
	    			//Filter by the direction query if one was given
	    			if(DirectionQuery != null && !DirectionQuery.equalsIgnoreCase(""))
	    				curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid, DirectionQuery);
	    	    	else
	    	    		curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid,null);
	    	    	
	    	    	curarrivalloc.moveToFirst();
	    	    	for(k=0; k<5; k++){
	    	    		String vdirectiontitle = curarrivalloc.getString(0);
	    	    		maxpid = curarrivalloc.getInt(1);
	    	    		tagguiindex = prevtagguiindex + k;
	    	    		makeAgencyListTagGUI(vdirectiontitle,maxpid, tagguiindex);
	    	    		curarrivalloc.moveToNext();
	    	    	}
	    	    	//Update the row index for the next load
	    	    	prevtagguiindex = tagguiindex + 1;
	    	    	curarrivalloc.close();
	    			dbnew.close();
	    		}catch(Exception e){
	    			if (curarrivalloc != null) curarrivalloc.close();
	    			dbnew.close();
	    			if (k ==0){
	    				Toast.makeText(getApplicationContext(), "No Arrivals Data to load", Toast.LENGTH_SHORT).show();
	    			}
	    				
	    		}
	    	}
	    });
	    
	    //Messages
	    Messagesbt = (ImageView) findViewById(R.id.stopmapimageview);
	    Messagesbt.setImageResource(R.drawable.notification);
	    Messagesbt.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
	    		// Joins column 0 of every message row, each followed by a blank line. A failure
	    		// while reading and an empty result both end in the fixed no-messages text.
	    		String vmessagestring = "";
	    		try{
		    		//Load the Messages
		    		dbnew = new CHTransitDbUtilities(CHTransitArrivalsActivity.this);
					dbnew.open();
					curmessage = dbnew.getMessages(RouteTag, ArrivalStopTitle);
					curmessage.moveToFirst();
					for (int q = 0 ; q<curmessage.getCount(); q++){
						String vmessage = curmessage.getString(0);
						vmessagestring = vmessagestring + vmessage + "\n\n";
						curmessage.moveToNext();
					}
					
			    	curmessage.close();
					dbnew.close();
	    		}catch(Exception e){
	    			dbnew.close();
	    			vmessagestring = "No messages published at this time.";
	    		}
	    		if (vmessagestring == null || vmessagestring.equalsIgnoreCase("")){
	    			vmessagestring = "No messages published at this time.";
	    		}
	    		//Bring up the alert box
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitArrivalsActivity.this);
				alertDialog.setTitle("Messages");
				alertDialog.setMessage(vmessagestring);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) { 
						dialog.cancel(); 
					}
				});
				//Show Alert
				alertDialog.create().show(); 
	    	}
	    });	    
	}
	
	/**
	 * Builds one table row for a direction. It reads every prediction for the route, direction and
	 * stop, turns each into a clock time with its vehicle id, inserts the row at index, hooks up
	 * its reminder and share icons and appends the matching allstrings entry. pkid is only stored
	 * in that entry.
	 */
	private void makeAgencyListTagGUI(String sdirectiontitle, int pkid, int index){
		
		String DepartureTimesListString = "";
		String ArrivalTimesListString = "";
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String paddeddirectiontitle;
		
		// Pads short titles to 100 characters with trailing spaces; for example, North becomes
		// North followed by 95 spaces. Titles of 100 characters or more are used as they are.
		if (sdirectiontitle.length() < 100){
			StringUtils su = new StringUtils();
			paddeddirectiontitle = "Direction : " + su.padRight(sdirectiontitle, 100);
		}else{
			paddeddirectiontitle = "Direction : " + sdirectiontitle;
		}
		
		//Query and Populate the Arrivals and Departure Times
		// A connection of its own: the page being read keeps the dbnew field's connection open.
		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(CHTransitArrivalsActivity.this);
		try{
			//Connect to the database
			dbnew.open();
			
	    	curarrivaldetails = dbnew.getpredictionsDetail(RouteTag, sdirectiontitle, ArrivalStopTitle);
	    	curarrivaldetails.moveToFirst();
	    	
	    	//Loop through for all the times for this stop record
	    	for(int k=0;k<curarrivaldetails.getCount();k++){
	    		
	    		// Column 0 is the departure flag text, column 1 a count of minutes from now and
	    		// column 2 the id shown after VehID.
	    		String visdeparture = curarrivaldetails.getString(0);
	    		int vepochtime = curarrivaldetails.getInt(1);
		    	String vblockid = curarrivaldetails.getString(2);
	    		//Calculate the next departure time
	    		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	    	    // Adds the minutes to the current local time; at 23:50, a value of 15 rolls over
	    	    // to 00:05 the next day.
	    	    cal.add(Calendar.MINUTE, vepochtime);
	    	    
	    	    //Populate the alert details from the first prediction
	    	    if(k==0){
	    	    	// Only the first row read sets the reminder values, so the reminder for this
	    	    	// direction targets that row's time, flag and vehicle.
	    	    	nextarrivalinmillis = cal.getTimeInMillis();
	    	    	nisdeparture = visdeparture;
	    	    	nvehicleid = vblockid;
	    	    }
	    	    Integer hour = cal.get(Calendar.HOUR_OF_DAY);
		    	Integer minute = cal.get(Calendar.MINUTE);
		    	String vdeparttimehour;
		    	// Midnight shows as 12 with AM, other hours below 10 get a leading zero; hour 12
		    	// stays 12 and gets PM; hours 13 to 23 become 01 to 11 with PM.
		    	if (hour == 0){
		    		vdeparttimehour = "12";
		    	}
		    	else if (hour < 10){
		    		vdeparttimehour = "0"+hour.toString();
		    	}
		    	else if (hour <= 12){
		    		vdeparttimehour = hour.toString();
		    	}
		    	else{
		    		Integer civilianhour = (hour - 12);
		    		if (civilianhour < 10){
		    			vdeparttimehour = "0"+ civilianhour.toString();
		    		}
		    		else
		    			vdeparttimehour = civilianhour.toString();
		    	}
		    	String vdeparttimeminute;
		    	if (minute < 10)
		    		vdeparttimeminute = "0"+ minute.toString();
		    	else
		    		vdeparttimeminute = minute.toString();
		    	
		    	String vnextarrdep;
		    	// AM or PM is chosen from the 24-hour value, so 00:05 shows 12:05 AM, 12:30 shows
		    	// 12:30 PM and 13:07 shows 01:07 PM.
		    	if (hour < 12)
		    		vnextarrdep = vdeparttimehour + ":" + vdeparttimeminute + " AM";
		    	else
		    		vnextarrdep = vdeparttimehour + ":" + vdeparttimeminute + " PM";
		    	
		    	//build the departuretimes/arrivaltimes list string
		    	if (visdeparture.equalsIgnoreCase("false")){
		    		if (k == 0){
		    			ArrivalTimesListString = "Arrivals :\n\n" + vnextarrdep + " VehID :" + vblockid;
		    		}else{
			    		//Build the list
			    		ArrivalTimesListString = ArrivalTimesListString + "\n" + vnextarrdep + " VehID :" + vblockid;
		    		}
		    	}else{
		    		if (k == 0){
		    			DepartureTimesListString = "Departures :\n\n" + vnextarrdep + " VehID :" + vblockid;
		    		}else{
			    		//Build the list
		    			DepartureTimesListString = DepartureTimesListString + "\n" + vnextarrdep + " VehID :" + vblockid;
		    		}
		    	}
		    	curarrivaldetails.moveToNext();	    		
	    	}
	    	//Close the cursor
	    	curarrivaldetails.close();
			dbnew.close();
		}catch(Exception e){
			// Any failure during the query replaces the arrivals text, so the row shows No
			// Predictions Available with the arrival icon.
			dbnew.close();
			ArrivalTimesListString = "Arrivals : \n\nNo Predictions Available";
		}
					
		View newStopLoclistView = inflater.inflate(R.layout.stoplocationsrow_layout, null);
					
		ImageView arrdepimg = (ImageView) newStopLoclistView.findViewById(R.id.stoprowimageView);
		// The arrival icon and arrival text are used whenever any arrival text exists. Departures
		// are shown only when there were no arrivals, so a direction with both lists displays just
		// the arrivals.
		if (ArrivalTimesListString == null || ArrivalTimesListString.equalsIgnoreCase("")){
			arrdepimg.setImageResource(R.drawable.departure);
		}
		else{
			arrdepimg.setImageResource(R.drawable.arrival);
		}
		
		TextView dirnametv = (TextView) newStopLoclistView.findViewById(R.id.stopnametextView);
		String departuredisplay;
		if (ArrivalTimesListString == null || ArrivalTimesListString.equalsIgnoreCase("")){
			// departuredisplay keeps the same text that is put on screen; it becomes entry 4 of
			// allstrings and the body text of the shared email.
			departuredisplay = (paddeddirectiontitle) + "\n" + DepartureTimesListString;
			dirnametv.setText(paddeddirectiontitle + "\n" + DepartureTimesListString);
		}
		else{
			departuredisplay = (paddeddirectiontitle) + "\n" + ArrivalTimesListString;
			dirnametv.setText(paddeddirectiontitle + "\n" + ArrivalTimesListString);
		}
				
		//Set reminder button for this direction
		ImageView setReminderim = (ImageView) newStopLoclistView.findViewById(R.id.stopalertimageView);
		setReminderim.setImageResource(R.drawable.setalert);
		allsetReminderImageViews.add(setReminderim);
	    
		ImageView shareArrivalim = (ImageView) newStopLoclistView.findViewById(R.id.viewarrivalsimageView);
	    shareArrivalim.setImageResource(R.drawable.share);
		allsetShareImageViews.add(shareArrivalim);
	    //Add the new Row tag view to the GUI
	    arrivaltablelayout.addView(newStopLoclistView, index);
				
	    setReminderim.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
	    		ImageView bt = (ImageView) v.findViewById(R.id.stopalertimageView);
	    		// Finds this row by the clicked icon's position in allsetReminderImageViews and
	    		// reads its allstrings entry. The reminder screen gets the direction, the next
	    		// time in milliseconds as text, the flag and the vehicle id, and then this screen
	    		// finishes.
	    		int k = allsetReminderImageViews.indexOf(bt);
	    		String[] stemp = allstrings.get(k);
	    		String s = stemp[0];
	    		String vnextarrivalinmillis = stemp[2];
	    		String s2 = stemp[3];
	    		int index = Integer.parseInt(stemp[1]);
	    		
	    		//Pass to the next activity
				Intent i = new Intent("com.solsavel.CHTransitChooseReminderActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", s);
				i.putExtra("BrowseDirectionQuery", DirectionQuery);
				i.putExtra("ArrivalStopTag", ArrivalStopTag);
				i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("ReminderNextDeparture", vnextarrivalinmillis);
				i.putExtra("IsDeparture", s2);
				i.putExtra("VehicleID", stemp[5]);
				startActivity(i);
				//Destroy the current activity
				finish();
				}
				
			});
	    
	    shareArrivalim.setOnClickListener(new OnClickListener(){
	    	public void onClick(View v){
		    	ImageView bt = (ImageView) v.findViewById(R.id.viewarrivalsimageView);
		    		// Same position lookup as for the reminder icon, but against the share icon
		    		// list.
		    		int k = allsetShareImageViews.indexOf(bt);
		    		String[] stemp = allstrings.get(k);
		    		String s = stemp[0];
		    		String s1 = stemp[2];
		    		String s2 = stemp[3];
		    		int index = Integer.parseInt(stemp[1]);
		    		
		    		String printedtime = stemp[4];
					// The email body repeats the route, the stop and the row text stored in
					// allstrings, wrapped in HTML that Html.fromHtml turns into styled text for
					// EXTRA_TEXT.
					String btmessage = "<html><body><br><br><p>ChapelHill Transit Real Time Arrivals<br><br>Route Name : " + RouteName 
							+ "<br>Stop Name : " + ArrivalStopTitle  + "<br><br>" + printedtime 
							+ "</p><p></p><p></p><h3>Generated from Android Apps : <font color=\"blue\"><b>ChapelHill Transit</b></font><br>Author : sampleauthor</h3></body></html>";
		    		            
		    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		    		
		    		emailIntent.setData(Uri.parse("mailto:"));
		    		emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(btmessage));
					// The chooser, titled Email, lets the user pick an app that accepts
					// message/rfc822 content.
					startActivity(Intent.createChooser(emailIntent, "Email"));
			}
					
		});
		//Update array with details
		String[] tmp={sdirectiontitle,Integer.toString(pkid),Long.toString(nextarrivalinmillis), nisdeparture, departuredisplay, nvehicleid	};
		// Entry layout is direction title, pkid, next arrival in milliseconds, departure flag
		// text, the displayed row text, then the vehicle id. The click handlers read these positions by number, so
		// keep this order.
		allstrings.add(tmp);
	}
	
	/**
	 * The format %1$-100s left-justifies the argument in a field of n characters and pads it with
	 * spaces on the right.
	 */
	private class StringUtils{
		public String padRight(String s, int n) {
			return String.format("%1$-" + n + "s", s);  
		}
	}
	
	public void onResume(){
		super.onResume();
	}
	
	public void onPause(){
		super.onPause();
	}
	
	public void onDestroy(){
		super.onDestroy();
		finish();
	}
	
	public void onStop(){
		super.onStop();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above API level 10, the menu is a single item shown as an action that toggles a slide-in
		// menu fragment. Older versions inflate the full menu from XML and handle each item in
		// MenuChoice.
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			CreateMenu(menu);
		}
		else
		{
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {
		// Item id 0. MenuChoice ignores the id on these versions, so any selection toggles the
		// menu fragment.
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
	
	@SuppressWarnings("unused")
	private boolean MenuChoice(MenuItem item) 
	{
		if (android.os.Build.VERSION.SDK_INT > 10) 
		{
			// When no fragment carries the MENU_FRAGMENT tag, findFragmentByTag returns null and
			// isVisible throws. The catch then adds a new fragment, which is how the menu opens
			// the first time.
			CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				if (menufragment.isVisible()) 
				{
		        	// A visible menu is removed, so a second tap closes it.
		        	FragmentManager fragmentManager = getFragmentManager(); 
		    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            fragmentTransaction.remove(menufragment);
		            fragmentTransaction.commit();     	                        	
		            return true;
		        } 
		        else 
		        {
		        	FragmentManager fragmentManager = getFragmentManager();
		    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity(); 

		            fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
		            fragmentTransaction.commit();                    
		            return true;
		        }
			}
			catch(Exception e)
			{
	        	FragmentManager fragmentManager = getFragmentManager();
	    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
	            CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity(); 

	            fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
	            fragmentTransaction.commit();                    
	            return true;
			}
		}
		else
		{
			switch(item.getItemId())
			{
			case R.id.routeschedule:
				//Prepare data query and fill
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();
				return true;
			case R.id.vehicletracking:
				//Prepare data query and fill
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();
				return true;
			case R.id.rtarrivals:
				//Prepare data query and fill
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				return true;
			case R.id.setproximityalert:
				//Open the alert location selection
				Intent b = new Intent("com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(b);
				//Cleanup
				finish();
				return true;
			case R.id.viewfavorites:
				//Open the favorites map
				Intent a = new Intent("com.solsavel.CHTransitDisplayMapActivity");
				startActivity(a);
				return true;
			case R.id.managefavorites:
				//Open the favorites management
				Intent i = new Intent("com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				//Cleanup
				finish();
				return true;
			case R.id.exit:
				//Terminate the application and return to phone home screen
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
				return true;
				default:
					return false;
			}
		}
	}
	/**
	 * Runs the route list refresh off the main thread behind a progress dialog, then opens the
	 * screen chosen by ActivityFlag. The dialog is stored on the activity so onPostExecute can
	 * close it.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		
		private CHTransitArrivalsActivity activityref;
		/**
		 * Stays Success unless the refresh throws.
		 */
		private String task = "Success";
		
		public PrepareRouteData(CHTransitArrivalsActivity activityref) {
		 this.activityref = activityref;		
		}
		 	protected void onPreExecute() {
		 		
				activityref.dialog = new ProgressDialog(activityref);
				activityref.dialog.setMessage("Loading Route List..Please Wait");
				activityref.dialog.show();
							 
		    }
		 	/**
		 	 * A failed route refresh makes the result "Failure", and onPostExecute then stays on
		 	 * this screen with a message.
		 	 */
		 	protected String doInBackground(Void... params) {
		 			 
		    		try{
		    			// The inner catch handles exceptions, and the outer one also catches
		    			// errors that are not Exceptions, such as running out of memory. Both
		    			// report Failure.
		    			try {
				        	dbnew = new CHTransitDbUtilities(CHTransitArrivalsActivity.this);
				        	// The refresh works on a new database helper, stored in the dbnew
				        	// field, and the gvref object made in onCreate.
				        	CHTransitFeedUtilities fu = new CHTransitFeedUtilities(dbnew, gvref);	
				        	fu.RoutesWrapper(null);
		    			}catch (Exception e) {
		    				e.printStackTrace();
		    				task = "Failure";
		    			}
		    			
		    		}catch(Throwable e){
		    			task = "Failure";
		    		}
			return task;
		 	}
		 	
		 	protected void onProgressUpdate(Object... values) {}
		 
		 	protected void onPostExecute(String result) {
				 // The dialog is closed first, whatever the result.
				 if (activityref.dialog.isShowing()) {
					 activityref.dialog.dismiss();
				 }
				 if (!result.equals("Success")) {
				 	Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				 	return;
				 }
				 
				    // An ActivityFlag other than 0, 1 or 2 leaves this screen open after the
				    // dialog closes.
				    if(ActivityFlag ==0){
						//Create the next intent
						Intent i = new Intent("com.solsavel.CHTransitRouteSelectionActivity");
						//Start the activity
						startActivity(i);
						//Cleanup
						finish();
		    		}
				    else if(ActivityFlag ==1){
				    	//Create the next intent
						Intent i = new Intent("com.solsavel.CHTransitVehicleTrackActivity");
						//Start the activity
						startActivity(i);
						//Cleanup
						finish();
				    }
				    else if(ActivityFlag ==2){
				    	//Create the next intent
						Intent i = new Intent("com.solsavel.CHTransitRealTimeRouteSelectionActivity");		
						//Start the activity
						startActivity(i);
						//Cleanup
						finish();
				    }
		 	}
		 }
	
	/**
	 * Back opens the stops screen for the same route and direction, with the stop query, finishes
	 * this screen and reports the key as handled. Every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	Intent i = new Intent("com.solsavel.CHTransitLoadStopsActivity");
	    	i.putExtra("RouteTag", RouteTag);
	    	i.putExtra("RouteName", RouteName);
	    	i.putExtra("RouteDirection", RouteDirection);
	    	i.putExtra("BrowseStopQuery", StopQuery);
	    	startActivity(i);
	    	//Destroy the current activity
			finish();
	    	
        }
        else
        	b = super.onKeyDown(keyCode, event);
        return b;
   	}
}
