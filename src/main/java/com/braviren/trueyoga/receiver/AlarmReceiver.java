package com.braviren.trueyoga.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braviren.trueyoga.service.NotificationIntentService;

/**
 * Each alarm polls the push service once; NotificationIntentService arms the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationIntentService.class));
    }
}
