/*
 * Launches the app through its launcher intent, follows MainActivity to the panel it starts, then
 * waits for the banners and a fixed settling time. It then draws the window into a bitmap and
 * lists the visible texts and the drawer entries. Back-end startup, looper idling and text
 * collection come from AppTest.
 */
package com.braviren.trueyoga;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the back-end replacement, then the launcher activity as Android starts it.
 * Saves what the user sees to target/start-screen.png and prints the texts on that screen and in
 * the drawer menu. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // The intent is resolved from the package's launcher entry, so the start matches a tap on
        // the home screen icon.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The panel is built from the intent MainActivity started; openPanel returns once the club
        // listing is stored.
        MainPanelActivity panel = openPanel(nextStarted(main));
        ViewPager banners = panel.findViewById(R.id.viewpager);
        idleUntil("main banners", () -> banners.getAdapter().getCount() > 0);
        // The deadline is fixed once, so the wait lasts three seconds of wall time while the
        // looper keeps running.
        long settle = System.currentTimeMillis() + 3000;
        idleUntil("images", () -> System.currentTimeMillis() > settle);

        View screen = panel.getWindow().getDecorView();
        // At xhdpi, the 360dp width configured above is 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen (" + panel.getClass().getSimpleName() + ", target/start-screen.png):");
        // Only shown, non-empty TextViews are listed, in depth-first view order.
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Drawer menu:");
        ListView menu = panel.findViewById(R.id.lv_drawer);
        // The entries are read from the adapter, so rows scrolled out of view are listed too.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            System.out.println("  " + menu.getAdapter().getItem(i));
        }
    }
}
