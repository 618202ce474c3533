/*
 * Handles the broadcast that LocationManager sends for an alert set in
 * CHTransitProximityAlertActivity. When the extra says the device is entering the radius, it posts
 * a notification naming the stop and deletes the alert's database row. The notification is built
 * one of four ways depending on platform version. On leaving, nothing is posted. In both cases it
 * then rebuilds the matching PendingIntent and asks LocationManager to remove the alert.
 */
package com.solsavel.chtransitservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class CHTransitProximityIntentReceiver extends BroadcastReceiver {
	private String stopname;
	private Notification upcomingreminderNotification;
	private NotificationManager notificationManager;
	/**
	 * Recomputed on every broadcast from the alert's id.
	 */
	private int NOTIFICATION_ID;
	private LocationManager lm;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is true on entering and false on leaving. If it is absent, the false default
		// means no notification is posted.
		String key = LocationManager.KEY_PROXIMITY_ENTERING;
		Boolean entering = intent.getBooleanExtra(key, false);
		stopname = intent.getStringExtra("StopName");

		int notifid = intent.getIntExtra("proximityid", 60000);

		// For example, proximityid 7 gives notification id 63007, and a missing extra gives 63000
		// + 60000 = 123000. Distinct ids keep alerts' notifications separate, while a repeat for
		// the same id replaces the earlier one.
		NOTIFICATION_ID = 63000 + notifid;

		CHTransitDbUtilities dbnew = new CHTransitDbUtilities(context);

		if (entering) {

			String title = "Chapel-Hill Transit";
			String shorttext = "Proximity Alert. You are near Stop : "
					+ stopname;

			// Create the notification object
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The branches cover below 11, exactly 14 or 15, and 16 and up; the final else is
			// therefore reached only for 11 through 13.
			if (Build.VERSION.SDK_INT < 11) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context);
				// These versions refuse a notification without a content intent.
				upcomingreminderNotification = mBuilder
						.setContentTitle(title).setContentText(shorttext)
						.setSmallIcon(R.drawable.ic_bus)
						.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0)).build();
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				// Each branch sets a white LED blinking 1500 ms on and 1500 ms off, with default
				// sound, vibration and lights, and the notification is cancelled when tapped.
				upcomingreminderNotification.ledARGB = context.getResources()
						.getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID,
						upcomingreminderNotification);
				// The row is deleted only after notify, using the same id the activity read from
				// the database.
				dbnew.deleteProximityAlert(notifid);

			} 
			else if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
				// On 14 and 15 the compat builder is used without a content intent.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context);
				upcomingreminderNotification = mBuilder
						.setContentTitle(title).setContentText(shorttext)
						.setSmallIcon(R.drawable.ic_bus).build();
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.ledARGB = context.getResources()
						.getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID,
						upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);

			} 

			else if (Build.VERSION.SDK_INT >= 16) {
				// From API 16 the framework builder sets a title and a BigTextStyle holding the
				// message; no content text or content intent is set.
				upcomingreminderNotification = new Notification.Builder(
						context).setContentTitle(title)
						.setSmallIcon(R.drawable.ic_bus)
						.setStyle(new Notification.BigTextStyle().bigText(shorttext))
						.build();
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.ledARGB = context.getResources()
						.getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID,
						upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);

			} 
			else {
				// Builds the notification field by field, with setLatestEventInfo supplying title,
				// text and an empty content intent.
				upcomingreminderNotification = new Notification();
				upcomingreminderNotification.setLatestEventInfo(context, title,
						shorttext, PendingIntent.getActivity(context, 0, new Intent(), 0));
				upcomingreminderNotification.icon = R.drawable.ic_bus;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.ledARGB = context.getResources()
						.getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID,
						upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);

			}

		}

		try {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Intent i = new Intent(
					"com.solsavel.CHTransitProximityIntentReceiver");
			i.putExtra("StopName", stopname);
			i.putExtra("proximityid", notifid);
			// No flags, so the registered PendingIntent is matched, not cancelled and replaced.
			PendingIntent proximityIntent = PendingIntent.getBroadcast(context,
					0, i, 0);
			// Runs whether the device entered or left, so the alert is removed after it delivers a
			// broadcast.
			lm.removeProximityAlert(proximityIntent);
		} catch (Exception e) {

			// A failure is only logged, and onReceive still returns normally.
			e.printStackTrace();
		}

	}

}
