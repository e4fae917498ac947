/*
 * Checks the main panel: the drawer menu and branch spinner built from the club list, the two
 * drawers shutting each other out, and where the back key leads from each kind of screen, also
 * under the Thai locale. Each test opens its own panel, drives it with menuClick and pressBack,
 * and checks the shown fragment after each step.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassDetailFragment;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.ui.fragments.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** The main panel and its back key rules. */
public class PanelTest extends AppTest {

    @Test
    public void clubsFillTheMenuTheBranchSpinnerAndTheStore() throws Exception {
        MainPanelActivity panel = openPanel();
        ListView menu = panel.findViewById(R.id.lv_drawer);
        // A count of 15 means the four club names have been added after Facilities, and the wait
        // ends only then.
        idleUntil("menu rebuilt", () -> menu.getAdapter().getCount() == 15);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Login", "Booked Class", "Home", "Class Schedule", "News & Events", "Notifications",
                "Privileges", "Health Tips", "About Us", "Facilities", "Xinyi Bikram", "Daan True Yoga", "Neihu Fitness",
                "Zhongshan Dance", "Setting"), entries);
        Spinner branches = panel.findViewById(R.id.spinnerBranch);
        assertEquals(4, branches.getAdapter().getCount());
        // The same four clubs are stored in preferences as a JSON array under clubListing.
        assertEquals(4, new JSONArray(context.getSharedPreferences("TRUEYOGA", 0).getString("clubListing", "")).length());
        assertTrue(shown(panel) instanceof HomeFragment);
    }

    @Test
    public void onlyOneDrawerIsOpenAtATime() {
        MainPanelActivity panel = openPanel();
        DrawerLayout drawers = panel.findViewById(R.id.dl_drawer);
        // The options-menu home item opens the left drawer; btn_right must then open the right
        // drawer and close the left one.
        panel.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil("left drawer", () -> settled(drawers) && drawers.isDrawerOpen(Gravity.LEFT));

        panel.findViewById(R.id.btn_right).performClick();
        idleUntil("right drawer", () -> settled(drawers) && drawers.isDrawerOpen(Gravity.RIGHT) && !drawers.isDrawerOpen(Gravity.LEFT));
        panel.findViewById(R.id.btn_right).performClick();
        idleUntil("drawers closed", () -> settled(drawers) && !drawers.isDrawerOpen(Gravity.RIGHT));
    }

    /** Robolectric draws nothing, so the drawers' slide is moved on here as a frame would. */
    private static boolean settled(DrawerLayout drawers) {
        // computeScroll moves the slide on as a side effect, and the method always returns true,
        // so each call from idleUntil advances the animation until the drawer check after it
        // holds.
        drawers.computeScroll();
        return true;
    }

    @Test
    public void backKeyFollowsThePanelsRules() {
        MainPanelActivity panel = openPanel();
        ListView menu = panel.findViewById(R.id.lv_drawer);
        // Waiting for all 15 entries makes sure the club entries exist before "Daan True Yoga" is
        // clicked further down.
        idleUntil("menu rebuilt", () -> menu.getAdapter().getCount() == 15);

        // A listed screen goes back home.
        menuClick(panel, context.getString(R.string.lbl_class_schedule));
        assertTrue(shown(panel) instanceof ClassListingFragment);
        pressBack(panel);
        assertTrue(shown(panel) instanceof HomeFragment);

        // A web screen steps back through its page history first.
        menuClick(panel, context.getString(R.string.lbl_news_event));
        WebViewFragment news = (WebViewFragment) shown(panel);
        WebView webView = news.getView().findViewById(R.id.webview);
        // With canGoBack set, back must go into the WebView's history, so goBack is called once
        // and the same fragment stays shown.
        shadowOf(webView).setCanGoBack(true);
        pressBack(panel);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(shown(panel) == news);
        shadowOf(webView).setCanGoBack(false);
        pressBack(panel);
        assertTrue(shown(panel) instanceof HomeFragment);

        // A screen under no rule goes back the usual way, to the screen below it.
        menuClick(panel, context.getString(R.string.lbl_class_schedule));
        ListView classes = panel.findViewById(R.id.lv_classListing);
        idleUntil("schedule header", () -> classes.getChildCount() > 0);
        // ClassDetailFragment is pushed onto the back stack by hand, so back pops to the schedule
        // and the panel stays open.
        panel.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, new ClassDetailFragment(), "ClassDetailFragment")
                .addToBackStack("ClassDetailFragment").commit();
        idle();
        pressBack(panel);
        assertTrue(shown(panel) instanceof ClassListingFragment);
        assertFalse(panel.isFinishing());

        // A club page goes back to Facilities, and home itself leaves the panel.
        menuClick(panel, "Daan True Yoga");
        pressBack(panel);
        // Back from a club page must land on the Facilities web page.
        assertEquals("https://www.studio-site.example/Clubs/Default.aspx",
                shadowOf((WebView) shown(panel).getView().findViewById(R.id.webview)).getLastLoadedUrl());
        menuClick(panel, context.getString(R.string.lbl_home));
        pressBack(panel);
        // From home, back finishes the activity.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void backInThaiGoesHome() {
        // The th_TH locale is written before openPanel, so the panel starts with it already
        // stored; back from the schedule must still go home.
        context.getSharedPreferences("TRUEYOGA", 0).edit().putString("locale", "th_TH").commit();
        MainPanelActivity panel = openPanel();
        menuClick(panel, context.getString(R.string.lbl_class_schedule));
        pressBack(panel);
        assertTrue(shown(panel) instanceof HomeFragment);
    }
}
