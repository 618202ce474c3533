package com.solsavel.chtransitservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lets the user pick how long before the next departure to be reminded, or turn the reminder off,
 * and stores that choice per route, direction and stop.
 */
public class CHTransitChooseReminderActivity extends Activity {
	
	private RadioGroup radioGroup; 
	private RadioButton rbfive,rbten,rbfifteen,rbthirty,rbnever;
	private long RbValue=0,RbValueInMinutes=0;
	private String ReminderNextDeparture;
	private long ReminderNextDepartureInMillis;
	private CHTransitDbUtilities dbnew;
	
	//Intent data objects
	private String RouteTag,RouteName,RouteDirection,DirectionQuery,ArrivalStopTag,ArrivalStopTitle,IsDeparture,VehicleID;
	private String StopQuery;
	
	private long ReminderTimeInMillis;
	private long CurrentTimeInMillis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosereminder_layout);
		//Lock the screen orientation on screen rotate to remain static
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
		//Get the intent in this callback function
		Intent i = getIntent();
		
		//Capture all data that was passed using the intent extra
		RouteTag = i.getStringExtra("RouteTag");
		RouteName = i.getStringExtra("RouteName");
		RouteDirection = i.getStringExtra("RouteDirection");
		DirectionQuery = i.getStringExtra("BrowseDirectionQuery");
		ArrivalStopTag = i.getStringExtra("ArrivalStopTag");
		ArrivalStopTitle = i.getStringExtra("ArrivalStopTitle");
		IsDeparture = i.getStringExtra("IsDeparture");
		VehicleID = i.getStringExtra("VehicleID");
		StopQuery = i.getStringExtra("BrowseStopQuery");
		ReminderNextDeparture = i.getStringExtra("ReminderNextDeparture");
		// The extra must be a numeric epoch time in milliseconds. If it is missing or not a
		// number, parseLong throws and the screen fails to open.
		ReminderNextDepartureInMillis = Long.parseLong(ReminderNextDeparture);

		
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		radioGroup = (RadioGroup) findViewById(R.id.ReminderrdbGroup);
		rbfive = (RadioButton) findViewById(R.id.radioButton5);
		rbten = (RadioButton) findViewById(R.id.radioButton10);
		rbfifteen = (RadioButton) findViewById(R.id.radioButton15);
		rbthirty = (RadioButton) findViewById(R.id.radioButton30);
		rbnever = (RadioButton) findViewById(R.id.radioButtonnever);
		dbnew = new CHTransitDbUtilities(CHTransitChooseReminderActivity.this);
		Cursor curevent = null;
		try {
			dbnew.open();
			// Column 5 holds the saved reminder offset in milliseconds. If no row exists, the read
			// throws, the catch closes the cursor, keeps RbValue at 0, and "never" is shown.
			curevent = dbnew.getSpecificDeparturesReminderData("chapel-hill", RouteName,RouteDirection, ArrivalStopTitle);
			curevent.moveToFirst();
			RbValue = curevent.getLong(5);
			curevent.close();
			dbnew.close();
		}catch(Exception e){
			if (curevent != null) curevent.close();
			dbnew.close();
			e.printStackTrace();
		}
		// The saved offset in minutes, for the "too late" message when it is kept unchanged.
		RbValueInMinutes = RbValue / 60000;
		
		// Offsets are stored in milliseconds: 300000 is 5 min, 600000 is 10, 900000 is 15 and
		// 1800000 is 30. Any other stored value leaves no button checked.
		if(RbValue == 0){
			rbnever.setChecked(true);
		}else if(RbValue == 300000){
			rbfive.setChecked(true);
		}else if(RbValue == 600000){
			rbten.setChecked(true);
		}else if(RbValue == 900000){
			rbfifteen.setChecked(true);
		}else if(RbValue == 1800000){
			rbthirty.setChecked(true);
		}


		// RbValueInMinutes is only used in the "too late" message. Choosing "never" leaves it at
		// its previous value.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbfive.isChecked()){
					RbValue = 300000;
					RbValueInMinutes = 5;
				}else if(rbten.isChecked()){
					RbValue = 600000;
					RbValueInMinutes = 10;
				}else if(rbfifteen.isChecked()){
					RbValue = 900000;
					RbValueInMinutes = 15;
				}else if(rbthirty.isChecked()){
					RbValue = 1800000;
					RbValueInMinutes = 30;
				}else if(rbnever.isChecked()){
					RbValue = 0;
				}				
			}
		});
		
		//handle the save button
		Button remindersave= (Button)findViewById(R.id.remindersavebutton);
		remindersave.setOnClickListener(new OnClickListener() {
		        public void onClick(View v) {
		        	int remindercount= 0,pid=0;
		        	String pvehid=null,pisdeparture=null;
		    		CHTransitDbUtilities dbreminder = new CHTransitDbUtilities(CHTransitChooseReminderActivity.this);
		    		Cursor curreminderexists = null;
		    		//calculate the reminder time in milliseconds
		    		ReminderTimeInMillis = ReminderNextDepartureInMillis - RbValue;
		    		//calculate the current time
		    		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		    		CurrentTimeInMillis = cal.getTimeInMillis();
		    		//Check if current time < upcoming reminder time
		    		//if it is true then you can save the reminder
		    		
		    		//If the reminder exists in db delete it and add the record
		    		//else add the record directly
		    		try{
		    			dbreminder.open();
		    			// With no saved row, getCount sets remindercount to 0 before getInt(6)
		    			// throws. The catch then closes the cursor, leaves pid, pvehid and
		    			// pisdeparture at their defaults, and the insert branch is taken.
		    			curreminderexists = dbreminder.getSpecificDeparturesReminderData("chapel-hill", RouteName, RouteDirection, ArrivalStopTitle);
		    			curreminderexists.moveToFirst();  	
		    			remindercount = curreminderexists.getCount();
		    			pid = curreminderexists.getInt(6);
		    			pvehid = curreminderexists.getString(7);
		    			pisdeparture = curreminderexists.getString(8);
		    			curreminderexists.close();
		    			dbreminder.close();
		    		}catch(Exception e){
		    			if (curreminderexists != null) curreminderexists.close();
		    			dbreminder.close();
		    			e.printStackTrace();
		    		}
	    			try{
	    				// With no existing row, choosing "never" does nothing and shows no
	    				// message.
	    				if(remindercount == 0){
				    		//If the reminder does not exist in the db, insert directly into it
				    		//Check whether the reminder time is still ahead
				    		if(RbValue > 0 && CurrentTimeInMillis <= ReminderTimeInMillis){
				    			
				    			dbreminder.insertDeparturesReminderRow("chapel-hill", RouteName,
				    					RouteDirection, ArrivalStopTitle,
				    					ReminderTimeInMillis, RbValue , VehicleID , IsDeparture);
				    			Toast.makeText(getApplicationContext(), "Departure reminder saved successfully",Toast.LENGTH_SHORT).show();
				    			
				    		}
				    		else if(RbValue > 0 && CurrentTimeInMillis > ReminderTimeInMillis){
				    			
				    			// The offset would put the reminder in the past, so nothing is
				    			// written.
				    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitChooseReminderActivity.this);
				    			// Setting Dialog Title
				    			alertDialog.setTitle("Set Reminder");
				    			// Setting Dialog Message
				    			alertDialog.setMessage("Next Departure in less than " + RbValueInMinutes + " minutes.Cannot set reminder.");
				    			// Setting OK Button
				    			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.cancel();
				    				}
				    		    });
				    			AlertDialog alert = alertDialog.create();
				    			alert.show();
				    		}
	    				}
	    				else{
				    		//If the reminder does exist in the db,first delete it and then insert
				    		//Check whether the reminder time is still ahead
				    		if(RbValue > 0 && CurrentTimeInMillis <= ReminderTimeInMillis){
				    			dbreminder.deleteDeparturesReminderRow(pid);
				    			dbreminder.insertDeparturesReminderRow("chapel-hill", RouteName,
				    		    		RouteDirection, ArrivalStopTitle,
				    					ReminderTimeInMillis, RbValue, pvehid, pisdeparture);
				    			Toast.makeText(getApplicationContext(), "Departure reminder saved successfully",Toast.LENGTH_SHORT).show();
				    		}else if(RbValue > 0 && CurrentTimeInMillis > ReminderTimeInMillis){
				    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(CHTransitChooseReminderActivity.this);
				    			// Setting Dialog Title
				    			alertDialog.setTitle("Set Reminder");
				    			// Setting Dialog Message
				    			alertDialog.setMessage("Next Departure in less than " + RbValueInMinutes + " minutes.Cannot set reminder.");
				    			// Setting OK Button
				    			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    				dialog.cancel();
				    				}
				    		    });
				    			AlertDialog alert = alertDialog.create();
				    			alert.show();
				    		}
				    		else if(RbValue == 0){
				    			dbreminder.deleteDeparturesReminderRow(pid);
				    			Toast.makeText(getApplicationContext(), "Departure reminder saved successfully",Toast.LENGTH_SHORT).show();
				    		}
	    				}
	    			}catch(Exception e){
		    			e.printStackTrace();
		    			Toast.makeText(getApplicationContext(), "Failed to save departure reminder",Toast.LENGTH_SHORT).show();
		    		}
		        }
		});
	}
	

	public void onDestroy () {
		 super.onDestroy();
		 finish();
	}
	
	
	public void onStop () {
		 super.onStop();
	}
	
	public void onResume () {
		 super.onResume();
	}
	
	public boolean onKeyDown (final int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Rebuilds the arrivals screen from the browse extras this screen received, so the
        	// user goes back to the same stop. The IsDeparture and VehicleID extras are not passed
        	// back.
        	Intent i = new Intent("com.solsavel.CHTransitArrivalsActivity");

        	i.putExtra("RouteTag", RouteTag);
        	i.putExtra("RouteName", RouteName);
        	i.putExtra("RouteDirection", RouteDirection);
        	i.putExtra("BrowseDirectionQuery", DirectionQuery);
        	i.putExtra("ArrivalStopTag", ArrivalStopTag);
        	i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
        	i.putExtra("BrowseStopQuery", StopQuery);
        	
        	startActivity(i);

			finish();
	        return true;        
		}else 
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged (newConfig);
	}
}
