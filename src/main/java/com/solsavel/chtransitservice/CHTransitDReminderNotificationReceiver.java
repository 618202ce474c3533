package com.solsavel.chtransitservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating reminder alarm set by CHTransitMainActivity and starts the service that
 * notifies the due departure reminders.
 */
public class CHTransitDReminderNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, CHTransitDReminderNotificationService.class));
	}
}
