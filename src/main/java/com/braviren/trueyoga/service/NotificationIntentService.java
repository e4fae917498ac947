/*
 * Starts background message polling each time this service is created. onCreate loads the saved
 * token, and on Android 8.0+ with a non-empty token it promotes itself to the foreground with a
 * notification on channel "1". It then fetches messages once through APIClient and sets an exact
 * wake-up alarm 15 seconds later that broadcasts to AlarmReceiver. All the work is done in
 * onCreate, not in onHandleIntent.
 */
package com.braviren.trueyoga.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

import java.util.Calendar;

public class NotificationIntentService extends IntentService {
    /**
     * The same id is used to create the NotificationChannel and is set on the builder; on 8.0+ a
     * notification is only shown if its channel id matches a registered channel.
     */
    private final String TEST_NOTIFY_ID = "1";
    private String token;

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIClient api = new APIClient();
        // The token is read once per creation and is used by both the foreground check and
        // getMessage.
        token = api.loadToken(this);
        // Foreground mode is used only on API 26+, and only with a non-empty token; notification
        // id 2 is the one startForeground keeps posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //如果是Android 8.0以上手機，使用到8.0限制的通知權限
            if (!token.equals("")) {
                //如果有token的話進行前景通知。
                startForeground(2, notification().build());
            }
        }
        // getMessage and alarm share one try, so an exception from getMessage also skips
        // scheduling the next alarm.
        try {
            //進行訊息通信。
            api.getMessage(getApplicationContext(), token);
            alarm(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On 8.0+ the channel is registered and the small icon is set before the builder is returned;
     * callers build the notification afterwards.
     */
    private Notification.Builder notification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.lbl_notification));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8.0以上
            //生成通知頻道
            NotificationChannel channel = new NotificationChannel(TEST_NOTIFY_ID,
                    "推播通知設定",
                    NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(TEST_NOTIFY_ID)
                    .setSmallIcon(R.drawable.ty_small_n_icon);
            //向系統登錄。
            manager.createNotificationChannel(channel);
        }
        return builder;
    }

    /**
     * Request code 0 with the same target intent yields an equal PendingIntent, and
     * FLAG_UPDATE_CURRENT reuses it, so a repeat call replaces the pending alarm rather than
     * adding a second one.
     */
    private void alarm(Context context) {
        Log.d("res", "alarm");
        Calendar calendar = Calendar.getInstance();
        //15秒後
        calendar.add(Calendar.SECOND, 15);
        Intent intent = new Intent();
        //告知Android系統要觸發哪個廣播
        intent.setClass(context, AlarmReceiver.class);
        //创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //获得闹钟管理器
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //生成系统闹钟管理器 -> 作用為到點喚醒廣播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT on, set() may be deferred by the system, so setExact is used to fire at
            // the 15-second mark; RTC_WAKEUP wakes the device if it is asleep.
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        // Logs the trigger time in epoch milliseconds, e.g. now plus 15000.
        Log.d("res", "time:" + calendar.getTimeInMillis());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
