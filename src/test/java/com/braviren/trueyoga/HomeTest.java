/*
 * Checks the home screen's two banner pagers: what they store, how they turn by themselves and
 * what their taps open, along with the buttons that lead to other screens. openHome opens the
 * panel, keeps both pagers in fields and waits until each holds two pages. loadedUrl reads the URL
 * last loaded into the shown WebViewFragment. page picks the index-th fragment of a type in the
 * activity's fragment manager. Most taps are followed by a URL or fragment-type check and a back
 * press.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.ui.fragments.HistoryNotifcationFragment;
import com.braviren.trueyoga.ui.fragments.HomeBannerFragment;
import com.braviren.trueyoga.ui.fragments.HomePromoTemplateFragment;
import com.braviren.trueyoga.ui.fragments.WebViewFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The home screen. */
public class HomeTest extends AppTest {

    /**
     * Set by openHome. In the first test the turning check still reads the first panel's pagers,
     * even after a second activity has been built.
     */
    private ViewPager mainPager, smallPager;

    private MainPanelActivity openHome() {
        MainPanelActivity panel = openPanel();
        mainPager = panel.findViewById(R.id.viewpager);
        smallPager = panel.findViewById(R.id.vp_promo_bottom);
        idleUntil("banners", () -> mainPager.getAdapter().getCount() == 2 && smallPager.getAdapter().getCount() == 2);
        settle();
        return panel;
    }

    private static String loadedUrl(MainPanelActivity panel) {
        WebView webView = ((WebViewFragment) shown(panel)).getView().findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * seen counts only fragments of the matching type, and seen++ compares before incrementing, so
     * index 0 is the first match in manager order.
     */
    private static Fragment page(MainPanelActivity panel, Class<?> type, int index) {
        int seen = 0;
        for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && seen++ == index) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void bannersAreStoredShownAgainAndTurnByThemselves() {
        openHome();
        DatabaseHelper db = new DatabaseHelper(context);
        // Main banners are stored as promotions in the database, each with its own cache point,
        // while the small banners are kept in preferences under small_banner_tw.
        assertEquals(2, db.getAllPromotions(context).size());
        assertNotNull(db.getAllPromotions(context).get(0).getCachePoint());
        db.close();
        assertTrue(SharePreferenceUtils.get(context, "small_banner_tw").contains("small-1.png"));

        // Next start: both pagers are filled from the stores before any reply arrives.
        MainPanelActivity again = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        // The second activity is checked straight after setup, with no wait, so its pages can only
        // have come from what the first run stored.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) again.findViewById(R.id.vp_promo_bottom)).getAdapter().getCount());

        // The main pager turns after 7 s, the small one after 10 s.
        idleUntil("pagers turned", () -> mainPager.getCurrentItem() == 1 && smallPager.getCurrentItem() == 1);
    }

    @Test
    public void homeComesBackWithItsBannersTurningOnePageATime() {
        // A TestScheduler stands in for the computation scheduler, so the 7-second turn is forced
        // with advanceTimeBy instead of waited for; the finally block resets the hook for later
        // tests.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            MainPanelActivity panel = openHome();
            logIn(panel, "TY1001", "yoga123");
            menuClick(panel, context.getString(R.string.lbl_booked_class));
            // Booked classes need a logged-in member, and the wait ends when the shown fragment
            // has no running loaders.
            idleUntil("booked classes", () -> !shown(panel).getLoaderManager().hasRunningLoaders());
            pressBack(panel);
            settle();
            ViewPager pager = panel.findViewById(R.id.viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            // Advancing exactly 7 s after coming back home must move the pager from page 0 to page
            // 1, a single step.
            clock.advanceTimeBy(7, TimeUnit.SECONDS);
            idle();
            assertEquals(1, pager.getCurrentItem());
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void tappedBannersOpenTheirPages() {
        MainPanelActivity panel = openHome();
        page(panel, HomeBannerFragment.class, 0).getView().findViewById(R.id.promoImgBanner).performClick();
        assertEquals("https://www.studio-tw.example/mobileapp/promo/bring-a-friend", loadedUrl(panel));

        // A fresh panel is opened for the small banner, so the web screen left by the first tap
        // plays no part.
        panel = openHome();
        page(panel, HomePromoTemplateFragment.class, 0).getView().findViewById(R.id.promoImgBanner).performClick();
        assertEquals("https://www.studio-tw.example/mobileapp/promo/winter-pass", loadedUrl(panel));
    }

    @Test
    public void theSixButtonsOpenTheirScreens() {
        MainPanelActivity panel = openHome();
        // Only four of the six buttons load a URL; schedule and about open native fragments and
        // are checked after the loop.
        String[][] buttons = {
                {"btnFacility", "https://www.fitclub.example/Clubs/Default.aspx"},
                {"btnPromotion", "https://www.fitclub.example/News/MemberSpecial.aspx"},
                {"btnNews", "https://www.fitclub.example/News/Announcement.aspx"},
                {"btnHealth", "https://www.studio-tw.example/mobileapp/health-tips"}};
        for (String[] button : buttons) {
            // Ids are looked up by name so each pair carries its own button, and the button name
            // doubles as the assertion message.
            int id = context.getResources().getIdentifier(button[0], "id", context.getPackageName());
            panel.findViewById(id).performClick();
            assertEquals(button[0], button[1], loadedUrl(panel));
            pressBack(panel);
            // After each back press the schedule button must be found again, which shows home is
            // back on screen.
            assertNotNull(panel.findViewById(R.id.btnSchedule));
        }
        panel.findViewById(R.id.btnSchedule).performClick();
        assertTrue(shown(panel) instanceof ClassListingFragment);
        pressBack(panel);
        panel.findViewById(R.id.btnAbout).performClick();
        assertTrue(shown(panel) instanceof HistoryNotifcationFragment);
    }
}
