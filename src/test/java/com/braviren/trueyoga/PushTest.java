/*
 * Checks push messages. After login the device is registered under a push token, and a polling
 * service turns a pending message into notification id 1. Tapping that notification goes through
 * MainActivity into the panel's detail screen, and an alarm later starts the polling again.
 * logInAs keeps the decoded token in a field for later checks. poll runs the service until
 * notification 1 appears or three seconds pass, so a null result means nothing was posted.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.service.NotificationIntentService;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.NotificationDetailFragment;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push messages. */
public class PushTest extends AppTest {

    /**
     * The decoded push token; preferences hold it URL-encoded, and server.devices is queried with
     * this decoded form.
     */
    private String token;

    /** Logs in and waits until the device is registered under the push token. */
    private MainPanelActivity logInAs(String barcode, String password) {
        MainPanelActivity panel = openPanel();
        logIn(panel, barcode, password);
        idleUntil("device registered", () -> {
            // Read again on every check, since the preference is written while the wait is
            // running.
            token = URLDecoder.decode(context.getSharedPreferences("token", 0).getString("token", ""), StandardCharsets.UTF_8);
            // The app starts the polling service once the server has answered the registration.
            return !server.devices(token).isEmpty() && shadowOf((Application) context).peekNextStartedService() != null;
        });
        return panel;
    }

    private Notification poll(String expect) {
        // The service is only created, then destroyed once the wait is over.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The three-second deadline ends the wait either way, so a poll with no message returns
        // null instead of failing in the wait.
        long end = System.currentTimeMillis() + 3000;
        idleUntil(expect, () -> shadowOf(manager).getNotification(1) != null || System.currentTimeMillis() > end);
        service.destroy();
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aPendingMessageBecomesANotificationThatOpensTheDetail() {
        logInAs("TY1001", "yoga123");
        // The stored value must be exactly the URL-encoded form of the decoded token.
        assertEquals(URLEncoder.encode(token, StandardCharsets.UTF_8), context.getSharedPreferences("token", 0).getString("token", ""));
        Application app = (Application) context;
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Notification notification = poll("notification");
        assertEquals("Member special this weekend: free smoothie.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.lbl_notification_detailed), notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap opens the app as MainActivity, which hands the extra on to the panel.
        context.sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The panel is opened with the intent MainActivity started, which carries the extra, and
        // it must show the notification detail.
        MainPanelActivity panel = openPanel(nextStarted(main));
        assertTrue(shown(panel) instanceof NotificationDetailFragment);
    }

    @Test
    public void noMessageNoNotification() {
        logInAs("TY1002", "pilates");
        assertNull(poll("no notification"));
    }

    @Test
    public void theAlarmKeepsPolling() {
        logInAs("TY1001", "yoga123");
        openPanel();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must target AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // The alarm is cancelled before the broadcast, so a scheduled alarm found after the
        // service is created must have been set again.
        alarms.cancel(alarm.operation);
        context.sendBroadcast(fired);
        idle();
        Intent started = shadowOf((Application) context).getNextStartedService();
        // Started services are drained until NotificationIntentService appears, skipping others
        // such as the polling service started at login.
        while (started != null && !started.getComponent().getClassName().equals(NotificationIntentService.class.getName())) {
            started = shadowOf((Application) context).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(NotificationIntentService.class, started).create();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("notification", () -> shadowOf(manager).getNotification(1) != null);
    }
}
