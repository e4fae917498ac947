package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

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

        assertEquals("zh_TW", context.getSharedPreferences("TRUEYOGA", 0).getString("locale", null));
        Intent panelIntent = nextStarted(main);
        assertEquals(MainPanelActivity.class.getName(), panelIntent.getComponent().getClassName());
        idleUntil("GCM id", () -> SharePreferenceUtils.get(context, "registration_id") != null);
        assertEquals("3.2.2", SharePreferenceUtils.get(context, "appVersion"));

        MainPanelActivity panel = openPanel(panelIntent);
        ListView menu = panel.findViewById(R.id.lv_drawer);
        assertTrue(menu.getAdapter().getCount() > 10);
    }
}
