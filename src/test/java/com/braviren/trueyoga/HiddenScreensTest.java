/*
 * Drives screens that are put straight into the panel's content area and checks what each one
 * loads, what it caches in the tw_ tables, and what its taps open. A fresh MainPanelActivity is
 * opened before each test and kept in panel. start swaps a fragment in and returns the one now
 * shown. page waits for a WebView to receive HTML and returns it. find looks for a fragment of a
 * given type among the activity's fragments and then among the shown fragment's children. The
 * tests wait for listings, tap items, check the page that opens, then press back and check which
 * screen returns.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.FullGalleryActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.AboutFragment;
import com.braviren.trueyoga.ui.fragments.DetailPageFragment;
import com.braviren.trueyoga.ui.fragments.FacilityFragment;
import com.braviren.trueyoga.ui.fragments.FitnessFragment;
import com.braviren.trueyoga.ui.fragments.HealthBannerTemplateFragment;
import com.braviren.trueyoga.ui.fragments.HealthFragment;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.ui.fragments.PrivilegeTemplateFragment;
import com.braviren.trueyoga.ui.fragments.PromoDetailPageFragment;
import com.braviren.trueyoga.ui.fragments.PromotionFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Screens no menu entry reaches, started directly, in the app's default language, whose
 * caches are the tw_ tables.
 */
public class HiddenScreensTest extends AppTest {

    /**
     * Reassigned by open before each test, so every test begins from its own panel.
     */
    private MainPanelActivity panel;

    @Before
    public void open() {
        panel = openPanel();
    }

    /**
     * Returns whatever shown reports after the replacement, and callers cast it to the type they
     * passed in, so the cast fails if the panel ends up showing something else.
     */
    private Fragment start(Fragment fragment) {
        panel.replaceContentFragment(fragment);
        return shown(panel);
    }

    /**
     * Polls the shadow's last loadDataWithBaseURL call until one exists, then returns its HTML
     * body so callers can search it for text; a page loaded only by URL never ends this wait.
     */
    private static String page(View view, int webViewId) {
        WebView webView = view.findViewById(webViewId);
        idleUntil("page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Banner pages may be attached to the activity's fragment manager or to the shown fragment's
     * child manager, so both are searched, the activity's first. The first instance found wins,
     * and if neither manager has one an AssertionError names the type.
     */
    private Fragment find(Class<?> type) {
        for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        for (Fragment fragment : shown(panel).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void promotionsAndPrivilegesAreCachedAndOpenTheirPages() {
        PromotionFragment promotions = (PromotionFragment) start(new PromotionFragment());
        ViewPager pager = promotions.getView().findViewById(R.id.priviImgBanner);
        ListView list = promotions.getView().findViewById(R.id.lv_promotion);
        DatabaseHelper db = new DatabaseHelper(context);
        // The wait needs two banner pages and a stored sg_PromotionClass cache point; settle then
        // lets pending work finish before the sg_Privileges cache point is read and expected to
        // hold "2", matching the two pages.
        idleUntil("listings", () -> pager.getAdapter().getCount() == 2
                && db.getCachePointByModule(DatabaseHelper.tw_CachePoint, "sg_PromotionClass") != null);
        settle();
        CachePoint cachePoint = db.getCachePointByModule(DatabaseHelper.tw_CachePoint, "sg_Privileges");
        assertEquals("2", cachePoint.getContent());

        // The row is built through the adapter rather than taken from the laid-out list, and its
        // banner image is tapped; the screen shown must be a PromoDetailPageFragment whose HTML
        // names the promotion.
        list.getAdapter().getView(0, null, list).findViewById(R.id.promoImgBanner).performClick();
        assertTrue(shown(panel) instanceof PromoDetailPageFragment);
        assertTrue(page(shown(panel).getView(), R.id.webViewDetailPage).contains("Winter pass"));
        pressBack(panel);
        assertTrue(shown(panel) instanceof PromotionFragment);

        // The privilege page sits inside the banner pager rather than being the shown fragment, so
        // it is located with find before its image is tapped.
        find(PrivilegeTemplateFragment.class).getView().findViewById(R.id.promoImgBanner).performClick();
        assertTrue(page(shown(panel).getView(), R.id.webViewDetailPage).contains("Juice bar"));
        pressBack(panel);

        // Opened again, the cached privileges show and the reply, with nothing newer, adds none.
        promotions = (PromotionFragment) shown(panel);
        ViewPager cached = promotions.getView().findViewById(R.id.priviImgBanner);
        assertEquals(2, cached.getAdapter().getCount());
        // For one second of wall time the idle loop keeps running, which gives a late privilege
        // reply time to land before the page count is checked again and must still be 2.
        long end = System.currentTimeMillis() + 1000;
        idleUntil("privilege reply", () -> System.currentTimeMillis() > end);
        assertEquals(2, cached.getAdapter().getCount());
        pressBack(panel);
        assertTrue(shown(panel) instanceof HomeFragment);

        // Restarted by the system on this screen, the panel comes back at home.
        panel.replaceContentFragment(new PromotionFragment());
        // settle lets the replacement commit before restartProcess, so the restart begins from the
        // promotion screen and must still come back at home.
        settle();
        assertTrue(shown(restartProcess()) instanceof HomeFragment);
    }

    @Test
    public void healthTipsListBannersAndTipsThatOpenTheirPages() {
        HealthFragment health = (HealthFragment) start(new HealthFragment());
        ViewPager pager = health.getView().findViewById(R.id.vp_health_banner);
        ListView tips = health.getView().findViewById(R.id.lv_health);
        // Both the single banner page and the two tips must be present before anything is tapped.
        idleUntil("listings", () -> pager.getAdapter().getCount() == 1 && tips.getAdapter().getCount() == 2);
        settle();

        find(HealthBannerTemplateFragment.class).getView().findViewById(R.id.promoImgBanner).performClick();
        assertTrue(shown(panel) instanceof DetailPageFragment);
        assertTrue(page(shown(panel).getView(), R.id.webViewDetailPage).contains("Sleep well"));
        pressBack(panel);

        // Re-read from shown(panel) rather than reusing health, so the checks run against the view
        // on screen after the back press.
        health = (HealthFragment) shown(panel);
        ListView cachedTips = health.getView().findViewById(R.id.lv_health);
        assertEquals(2, cachedTips.getAdapter().getCount());
        // performItemClick with a null view at position 0 goes through the list's item-click
        // listener, which must open a FitnessFragment; its WebView id is webView, not the detail
        // page's id.
        cachedTips.performItemClick(null, 0, 0);
        assertTrue(shown(panel) instanceof FitnessFragment);
        assertTrue(page(shown(panel).getView(), R.id.webView).contains("Stretch before you run"));
        pressBack(panel);
        assertTrue(shown(panel) instanceof HealthFragment);
    }

    @Test
    public void facilitiesListClubsWithInfoCallMapAndGallery() {
        FacilityFragment facilities = (FacilityFragment) start(new FacilityFragment());
        ListView clubs = facilities.getView().findViewById(R.id.lv_facilities);
        // The order asserted here differs from the menu order in PanelTest, so the adapter is
        // checked position by position.
        idleUntil("clubs", () -> clubs.getAdapter().getCount() == 4);
        String[] order = {"Zhongshan Dance", "Xinyi Bikram", "Daan True Yoga", "Neihu Fitness"};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], ((Facilities) clubs.getAdapter().getItem(i)).getClubName());
        }

        // Row 1 is the second club. Its call button must start ACTION_DIAL rather than a direct
        // call, carrying the club's number as a percent-encoded tel: URI.
        clubs.getAdapter().getView(1, null, clubs).findViewById(R.id.btnCall).performClick();
        Intent dial = nextStarted(panel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02%202345%206789", dial.getData().toString());

        // Each button is taken from a row freshly built by getView. Info and map both load into
        // the same webView id, so back is pressed between them.
        clubs.getAdapter().getView(1, null, clubs).findViewById(R.id.btnInfo).performClick();
        assertTrue(page(shown(panel).getView(), R.id.webView).contains("Hot yoga studio"));
        pressBack(panel);
        clubs.getAdapter().getView(1, null, clubs).findViewById(R.id.btnMap).performClick();
        assertTrue(page(shown(panel).getView(), R.id.webView).contains("12 Songren Road"));
        pressBack(panel);

        // Row 2's gallery must show three images in the grid, and the same three must be stored in
        // tw_GalleryImage.
        clubs.getAdapter().getView(2, null, clubs).findViewById(R.id.btnGallery).performClick();
        GridView grid = shown(panel).getView().findViewById(R.id.gv_gallery);
        idleUntil("gallery", () -> grid.getAdapter().getCount() == 3);
        assertEquals(3, new DatabaseHelper(context).getAll(DatabaseHelper.tw_GalleryImage).size());
        // Tapping position 2 starts a full-screen gallery. Building that activity from the started
        // intent must open its pager on the same position, 2.
        grid.performItemClick(null, 2, 2);
        Intent full = nextStarted(panel);
        FullGalleryActivity gallery = Robolectric.buildActivity(FullGalleryActivity.class, full).setup().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.vp_gallery)).getCurrentItem());

        // A newer listing on the server replaces the stored clubs rather than adding to them.
        DatabaseHelper db = new DatabaseHelper(context);
        // Overwriting the cache point with an earlier last-update makes the next visit treat the
        // server's listing as newer and pull it again.
        db.open();
        db.updateCachePointByModule(new CachePoint("4", "2000-01-01 00:00:00", "sg_Facilities"));
        db.close();
        ListView again = start(new FacilityFragment()).getView().findViewById(R.id.lv_facilities);
        // The wait ends once the stored last-update has been replaced by the server's. The counts
        // of 4 in both the adapter and the table then show the clubs were replaced rather than
        // doubled to 8.
        idleUntil("clubs pulled again", () -> db.getCachePointByModule(DatabaseHelper.tw_CachePoint, "sg_Facilities").getLastUpdate().startsWith("2026"));
        assertEquals(4, again.getAdapter().getCount());
        assertEquals(4, db.getAllFacilities().size());
        db.close();
    }

    @Test
    public void aboutIsStoredAndShownFromTheStoreNextTime() {
        AboutFragment about = (AboutFragment) start(new AboutFragment());
        // The first visit must load the page text and store an About cache point carrying the
        // server's last-update time.
        assertTrue(page(about.getView(), R.id.webView).contains("since 2004"));
        CachePoint stored = new DatabaseHelper(context).getCachePointByModule(DatabaseHelper.tw_CachePoint, "About");
        assertEquals("2026-11-20 10:00:00", stored.getLastUpdate());
        pressBack(panel);
        assertTrue(shown(panel) instanceof HomeFragment);

        // On the second visit the last loaded data is read at once, with no wait like page's, so
        // the text must already come from the store when the view is created.
        about = (AboutFragment) start(new AboutFragment());
        WebView webView = about.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("since 2004"));
    }
}
