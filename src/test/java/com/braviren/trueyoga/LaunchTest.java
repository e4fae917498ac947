/*
 * Starts the launcher activity and checks what it stores and where it hands over, first with
 * Google Play services available and then, through PlayServicesShadow.available, without them. The
 * first test launches twice and expects the registration id to stay the same and Enter to open the
 * panel again.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensThePanelAndRegistersOnce() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // The first launch must store zh_TW as the locale before MainPanelActivity is started.
        assertEquals("zh_TW", context.getSharedPreferences("TRUEYOGA", 0).getString("locale", null));
        Intent panelIntent = nextStarted(main);
        assertEquals(MainPanelActivity.class.getName(), panelIntent.getComponent().getClassName());
        // Only appVersion is polled here; the registration_id read after it is taken as it stands
        // at that point.
        idleUntil("GCM id and version", () -> SharePreferenceUtils.get(context, "appVersion") != null);
        assertEquals("3.2.2", SharePreferenceUtils.get(context, "appVersion"));

        String registered = SharePreferenceUtils.get(context, "registration_id");

        // A second launch keeps the id; Enter opens the panel again.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        nextStarted(main);
        idle();
        assertEquals(registered, SharePreferenceUtils.get(context, "registration_id"));
        ((Spinner) main.findViewById(R.id.spnCountries)).setSelection(1);
        // With spinner position 1 selected, Enter must still store zh_TW as lang_locale.
        main.findViewById(R.id.btnEnter).performClick();
        assertEquals(MainPanelActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("zh_TW", context.getSharedPreferences("TRUEYOGA", 0).getString("lang_locale", null));
    }

    @Test
    public void withoutPlayServicesTheAppSaysSoAndCloses() {
        // With the static flag false, the shadow's isGooglePlayServicesAvailable returns
        // SERVICE_MISSING instead of SUCCESS.
        PlayServicesShadow.available = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getString(R.string.google_play_not_found), alertMessage("alert"));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The positive alert button must finish the activity, and no registration id may have been
        // stored.
        assertTrue(main.isFinishing());
        assertNull(SharePreferenceUtils.get(context, "registration_id"));
    }
}
