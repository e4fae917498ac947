/*
 * Keeps message polling running for as long as the service exists. onCreate loads the token, may
 * go foreground on 8.0+, takes a partial wake lock and starts a Timer that calls
 * APIClient.getMessage at once and then every 15 seconds. onDestroy releases the lock and cancels
 * the timer, so the CPU lock and the polling thread last from creation to destruction. Binding is
 * refused, so the service is only used as a started service.
 */
package com.braviren.trueyoga.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    private final String TEST_NOTIFY_ID = "1";
    /**
     * task and timer are assigned together in alarm() and cancelled together in onDestroy; the
     * null check on task also covers timer.
     */
    private TimerTask task;
    private Timer timer;
    private String token;
    /**
     * Held from onCreate until releaseLock, which sets it back to null.
     */
    private PowerManager.WakeLock wakeLock = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Throwing here means any bindService caller fails; only start requests are supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIClient api = new APIClient();
        token = api.loadToken(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //如果是Android 8.0以上手機，使用到8.0限制的通知權限
            if (!token.equals("")) {
                //如果有token的話進行前景通知。
                startForeground(2, notification().build());
            }
        }
        //申請cpu wake lock 保持消息通信使用。
        aquireLock();
        // The lock is taken before the timer starts, so the first poll (delay 0) already runs with
        // the CPU held awake.
        alarm();
    }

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
     * 解決手機進入休眠模式服務內的任務被中斷的問題
     */
    private void aquireLock() {
        final PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may switch off; the class name
        // is the tag that identifies this lock.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                NotificationService.class.getName());
        if (wakeLock != null) {
            // acquire() with no timeout keeps the lock until release() is called in onDestroy.
            wakeLock.acquire();
        }
        Log.d("res", "PowerManager:on" + NotificationService.class.getName());
    }

    /**
     * 解開wake_lock，讓手機休眠。
     */
    private void releaseLock() {
        // The null check and reset make a second release call a no-op instead of releasing an
        // already released lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLock();
        // Cancelling the task and the Timer stops further polls and ends the Timer thread.
        if (task != null) {
            task.cancel();
            timer.cancel();
        }
        Log.d("res", "Service onDestroy");
    }

    /**
     * Builds the same 15-second AlarmReceiver alarm as the intent service; FLAG_CANCEL_CURRENT
     * cancels any existing matching PendingIntent and creates a new one.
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
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //获得闹钟管理器
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //生成系统闹钟管理器 -> 作用為到點喚醒廣播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d("res", "time:" + calendar.getTimeInMillis());
    }

    /**
     * TimerTask計時器，每隔15秒進行一次search Message。
     */
    private void alarm() {
        // Each tick runs on the Timer's own thread with a fresh APIClient; catching every
        // exception keeps one failed fetch from killing the Timer thread and stopping later ticks.
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    APIClient api = new APIClient();
                    api.getMessage(getApplicationContext(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        // Delay 0 and period 15000 ms: the first fetch runs immediately and each later run is
        // scheduled 15 s after the previous one actually started.
        timer.schedule(task, 0, 15000);
    }
}
