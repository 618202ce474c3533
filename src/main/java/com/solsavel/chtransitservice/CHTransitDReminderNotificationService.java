package com.solsavel.chtransitservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Each start scans all stored reminders on a background task and posts a notification for every
 * one that is due. The service then stops itself.
 */
public class CHTransitDReminderNotificationService extends Service{
	
    @Override
    public IBinder onBind(Intent intent) {
 	   return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
	   	PrepareEventNotification pen = new PrepareEventNotification(this, startId);
	   	pen.execute();
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
		
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();  
    }
    
	/**
	 * Reads every reminder row, notifies the due ones, then calls deleteBackloggedReminders with
	 * the same current time used in the checks.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "Wakelock", "SimpleDateFormat" })
	public void scanEventNotifFlag(){
	    	
	    	String sagencyname,sroutename,sdirectionname,sstopname,sisdeparture,svehicleid;
	    	long salerttime,sremindertime;
	    	int sid,notificationid;
	    	
    		//Array list containing reminder details to be used to create notifications
    		ArrayList<String[]> remindereventsdetails = new ArrayList <String[]>();
    		remindereventsdetails.clear();
    		//Temporary storage for one reminder row
    		String[] stemp;
    		
			//initialize the system calendar, get the current time in milliseconds
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			long currentdateinmillis = cal.getTimeInMillis();
			  
		    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"My Tag"); 
		    // A partial wake lock keeps the CPU running during the scan even with the screen off.
		    // It is released at the end of this method.
		    if (!wl.isHeld()) wl.acquire();
			CHTransitDbUtilities dbnew = new CHTransitDbUtilities(CHTransitDReminderNotificationService.this);

			//Query database for all the departure reminders
			//and place them in a local arraylist.
			try{
				dbnew.open();
				Cursor cureventnotif = dbnew.getDeparturesReminderData();
				cureventnotif.moveToFirst();
				// Rows are copied into memory as strings so the cursor can be closed before any
				// notification is built. The columns are: agency, route, direction, stop, alert
				// time in ms, offset in ms, row id, vehicle ID and departure flag.
				for(int i = 0;i<cureventnotif.getCount();i++){
					stemp = new String[9];
					stemp[0] = cureventnotif.getString(0);
					stemp[1] = cureventnotif.getString(1);
					stemp[2] = cureventnotif.getString(2);
					stemp[3] = cureventnotif.getString(3);
					stemp[4] = Long.toString(cureventnotif.getLong(4));
					stemp[5] = Long.toString(cureventnotif.getLong(5));
					stemp[6] = Integer.toString(cureventnotif.getInt(6));
					stemp[7] = cureventnotif.getString(7);
					stemp[8] = cureventnotif.getString(8);
					remindereventsdetails.add(stemp);
					cureventnotif.moveToNext();
				}
				cureventnotif.close();
				dbnew.close();				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				//Iterate on the array and fetch details from all rows.
	    		//If the alert time has been reached, show the notification
	    		//else nothing
				for(int i = 0;i<remindereventsdetails.size();i++){

					String[] stempgot = remindereventsdetails.get(i);
					sagencyname = stempgot[0];
					sroutename = stempgot[1];
					sdirectionname = stempgot[2];
					sstopname = stempgot[3];
					salerttime = Long.parseLong(stempgot[4]);
					sremindertime = Long.parseLong(stempgot[5]);
					sid = Integer.parseInt(stempgot[6]);
					svehicleid = stempgot[7];
					sisdeparture = stempgot[8];
					// The notification ID is derived from the row ID, for example row 4 gives
					// 26004. Posting the same reminder again replaces its earlier notification
					// instead of adding another.
					notificationid = sid + 26000;
					
					//If the alert time is <= current time
					if(currentdateinmillis >= salerttime){

						//convert reminder time in milliseconds to minutes
						long reminderconverted = (sremindertime / 1000)/60;
						
						//Form the notification text
						//If the provided direction name is null or empty, leave the direction out
						String shorttext;
						
						//Direction field does not exist
						if(sdirectionname == null || sdirectionname.equalsIgnoreCase("")){
							//Notification for departure
							if(sisdeparture.equalsIgnoreCase("true")){
								// A null departure flag throws here. The outer catch then ends the
								// loop, and later rows are not notified in this pass.
								shorttext = "Next Departure in " + Long.toString(reminderconverted) + " minutes.\n" + " Agency : "+sagencyname+ ",\n Route : "+sroutename + ",\n Vehicle ID : " + svehicleid + ",\n From Stop : "+sstopname;
							}else{
							//Notification for Arrival
								shorttext = "Next Arrival in " + Long.toString(reminderconverted) + " minutes.\n" + " Agency : "+sagencyname+ ",\n Route : "+sroutename + ",\n Vehicle ID : " + svehicleid + ",\n To Stop : "+sstopname;
							}
						}else{
						//Direction field exists
							//Notification for departure
							if(sisdeparture.equalsIgnoreCase("true")){
								shorttext = "Next Departure in " + Long.toString(reminderconverted) + " minutes.\n" + " Agency : "+sagencyname+ ",\n Route : "+sroutename + ",\n Direction : "+sdirectionname + ",\n Vehicle ID : " + svehicleid + ",\n From Stop : "+sstopname;
							}else{
							//Notification for Arrival
								shorttext = "Next Arrival in " + Long.toString(reminderconverted) + " minutes.\n" + " Agency : "+sagencyname+ ",\n Route : "+sroutename + ",\n Direction : "+sdirectionname + ",\n Vehicle ID : " + svehicleid + ",\n To Stop : "+sstopname;
							}
						}
						
						//Title of the notification
						String title = "Chapel-Hill Transit";
				   	   
						//Build the notification here
						Context context = getApplicationContext();
				   	   
						//Call the notification manager to display the notification    
						//First get system notification service
						NotificationManager notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
				   	   
						//Unique id for each notification
						int mNotificationId = notificationid;
				   
						// API levels below 11 use the compat builder. Levels 14 and 15 use it too.
						// Level 16 and above use BigTextStyle, and levels 11 to 13 use the old
						// Notification constructor.
						if (Build.VERSION.SDK_INT < 11){

							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
							// These versions refuse a notification without a content intent.
							Notification upcomingreminderNotification = mBuilder.setContentTitle(title)
							.setContentText(shorttext).setSmallIcon(R.drawable.ic_bus)
							.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0)).build();
				   		  	
							//Set the sound, vibration and led for the notification
				   		  	upcomingreminderNotification.flags|=Notification.FLAG_AUTO_CANCEL;
				   		  	upcomingreminderNotification.defaults |=Notification.DEFAULT_SOUND ;
				   	    	upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				   	    	upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				   	    	upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				   	    	// The LED blinks white, 1500 ms on and 1500 ms off.
				   	    	upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
				   	    	upcomingreminderNotification.ledOnMS = 1500;
				   	    	upcomingreminderNotification.ledOffMS = 1500;
				   		  	//Show the notification in status bar
				   		  	notificationManager.notify(mNotificationId, upcomingreminderNotification);
			   		  	
						}else{
						   	   
				    	   if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15){
				    		   
				    		   NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				    		   Notification upcomingreminderNotification = mBuilder.setContentTitle(title)
							   .setContentText(shorttext).setSmallIcon(R.drawable.ic_bus).build();
					     
				    		   //Set the sound for notification
					    	   upcomingreminderNotification.defaults |=Notification.DEFAULT_SOUND ;
					    	   //Set the vibration and led for the notification
					    	   upcomingreminderNotification.flags|=Notification.FLAG_AUTO_CANCEL;
					    	   upcomingreminderNotification.defaults |=Notification.DEFAULT_SOUND ;
					    	   upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
					    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
					    	   upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
					    	   upcomingreminderNotification.ledOnMS = 1500;
					    	   upcomingreminderNotification.ledOffMS = 1500;
		    	   		  	   //Show the notification in status bar
		    	   		  	   notificationManager.notify(mNotificationId, upcomingreminderNotification);
		    	   		  	   
						   }else if(Build.VERSION.SDK_INT >= 16 ){//Check if the Android Version is Jelly Bean or later
						   		 Notification.Builder mBuilder1 = new Notification.Builder(this)
						         .setContentTitle(title)
						         .setContentText(shorttext)
						         .setSmallIcon(R.drawable.ic_bus);
						   		 // BigTextStyle shows every line of the multi-line text when the
						   		 // notification is expanded. Plain content text shows only one
						   		 // line.
						   		 Notification twoLineNoti = new Notification.BigTextStyle(mBuilder1)
						         .bigText(shorttext)
						         .build();
						   		 
								//Set the sound for notification
						   		twoLineNoti.defaults |=Notification.DEFAULT_SOUND ;
								//Set the vibration and led for the notification
						   		twoLineNoti.flags|=Notification.FLAG_AUTO_CANCEL;
						   		twoLineNoti.defaults |=Notification.DEFAULT_SOUND ;
						   		twoLineNoti.flags |= Notification.FLAG_SHOW_LIGHTS;
						   		twoLineNoti.defaults |= Notification.DEFAULT_VIBRATE;
						   		twoLineNoti.defaults |= Notification.DEFAULT_LIGHTS;
						   		twoLineNoti.ledARGB = getResources().getColor(R.color.white);
						   		twoLineNoti.ledOnMS = 1500;
						   		twoLineNoti.ledOffMS = 1500;
						   		//Show the notification in status bar
						   		notificationManager.notify(mNotificationId, twoLineNoti); 	
						   		 
						   	   }else{
				    		  
							   // This branch is reached only on API levels 11, 12 and 13.
							   Notification upcomingreminderNotification = new Notification();
							   upcomingreminderNotification.setLatestEventInfo(context, title, shorttext,
									   PendingIntent.getActivity(context, 0, new Intent(), 0));
							   //Set the small icon
							   upcomingreminderNotification.icon = R.drawable.ic_bus;
							   //Set the sound for notification
							   upcomingreminderNotification.defaults |=Notification.DEFAULT_SOUND ;
						   
							   //Set the vibration,led for the notification
							   upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
							   upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
							   upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
							   upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
							   upcomingreminderNotification.ledOnMS = 1500;
							   upcomingreminderNotification.ledOffMS = 1500;
							   upcomingreminderNotification.flags|=Notification.FLAG_AUTO_CANCEL;
					   
							   //Show the notification in status bar
							   notificationManager.notify(mNotificationId, upcomingreminderNotification);
							   
				    	   }
				   		}
				   
					}
				}
				
				// Runs after the loop, so every due row has already had its notification posted in
				// this pass.
				dbnew.deleteBackloggedReminders(currentdateinmillis);
				
			}catch(Exception e){
				dbnew.close();
				e.printStackTrace();
			}
		
			dbnew.close();
			// The lock is released only if it is still held.
			if(wl.isHeld()) wl.release();
	    }
	    
	  //Prepare to Display Event Notification
		private class PrepareEventNotification extends AsyncTask<Void, Object, String>{
		
			 //Result passed to onPostExecute
			 private String task = "Success";
			 private CHTransitDReminderNotificationService activityref;
			 private final int startId;
			 
			 	//Constructor keeps the reference of the calling service and the start it serves
				public PrepareEventNotification(CHTransitDReminderNotificationService activityref, int startId){
					this.activityref = activityref;
					this.startId = startId;
				}
			 
			 //Scans the reminders on a background thread,
			 //as this function does not access the UI.
			    @Override
			    protected String doInBackground(Void... params) {
			       // Both catches swallow every Throwable, so the task always returns "Success"
			       // and onPostExecute always stops the service.
			       try{	  
			    	   try{
			    		   scanEventNotifFlag();
			    	   }catch(Exception e){
			    		   e.printStackTrace();
			    		   }
			       } catch (Throwable e) {
			       
			           }
			           return task;
			       }
			    
			    @Override
			    protected void onProgressUpdate(final Object... params){
			    }
			    
			    //This is executed in the UI thread,i.e. after the execution of doInBackground,
			    //onPostExecute is called
			    @Override
			    protected void onPostExecute(String result) {
			    	// The service stops once the scan of its latest start ends, so each reminder
			    	// check needs a new start of the service.
			    	stopSelf(startId);          
			    }
		}

}
