/*
 * Exercises content screens against the stub server. Form submissions are checked both in the app
 * and on the server, and drawer web screens must load the expected links. Health tips must be
 * cached and then shown offline from that cache. Notification pages must carry the stored push
 * token, and a Thai-locale drawer must offer a language switch to English.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.HistoryNotifcationFragment;
import com.braviren.trueyoga.ui.fragments.NotificationDetailFragment;
import com.braviren.trueyoga.ui.fragments.WebViewFragment;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Forms, web screens, notification pages and language. */
public class ContentTest extends AppTest {

    private static WebView webView(MainPanelActivity panel) {
        // The shown fragment must be a WebViewFragment, or the cast fails.
        return ((WebViewFragment) shown(panel)).getView().findViewById(R.id.webview);
    }

    private static void fill(MainPanelActivity panel, int id, String text) {
        ((EditText) panel.findViewById(id)).setText(text);
    }

    @Test
    public void formsWarnOfEmptyFieldsAndSendTheRest() {
        MainPanelActivity panel = openPanel();
        // Submitting with every field empty gives the validation alert.
        panel.findViewById(R.id.btnSubmitTrial).performClick();
        assertEquals(context.getString(R.string.validation), alertMessage("validation"));

        fill(panel, R.id.name, "Amy");
        fill(panel, R.id.contact, "0911 000 111");
        fill(panel, R.id.email, "amy@example.com");
        ShadowAlertDialog.reset();
        panel.findViewById(R.id.btnSubmitTrial).performClick();
        assertEquals(context.getString(R.string.free_trial), alertMessage("free trial"));
        assertEquals("Amy", server.forms().get(0).get("strName").getAsString());
        // The test never sets the branch, so this value comes from the form's preselected club.
        assertEquals("Xinyi Bikram", server.forms().get(0).get("strBranch").getAsString());

        // Blank text passes the app's check; the server refuses it.
        fill(panel, R.id.name, " ");
        ShadowAlertDialog.reset();
        panel.findViewById(R.id.btnSubmitTrial).performClick();
        // The server's refusal shows a different alert from the success text above.
        assertEquals(context.getString(R.string.free_trial_error), alertMessage("refused free trial"));

        fill(panel, R.id.friendName, "Ben");
        fill(panel, R.id.friendContact, "0911 222 333");
        fill(panel, R.id.yourName, "Amy");
        ShadowAlertDialog.reset();
        panel.findViewById(R.id.btnReferFriend).performClick();
        assertEquals(context.getString(R.string.refer_friend), alertMessage("refer a friend"));
        // Three submissions were made; the server records two forms.
        assertEquals(2, server.forms().size());
    }

    @Test
    public void webScreensLoadTheirLinksAndKeepAnOfflineCopy() {
        MainPanelActivity panel = openPanel();
        // Each pair is a drawer title and the URL its web screen must load. The fifth entry is a
        // club title.
        String[][] entries = {
                {context.getString(R.string.lbl_facilities), "https://www.studio-site.example/Clubs/Default.aspx"},
                {context.getString(R.string.lbl_privileges), "https://www.studio-site.example/News/MemberSpecial.aspx"},
                {context.getString(R.string.lbl_news_event), "https://www.studio-site.example/News/Announcement.aspx"},
                {context.getString(R.string.lbl_about_us), "https://www.studio-tw.example/mobileapp/aboutus"},
                {"Daan True Yoga", "https://www.studio-tw.example/mobileapp/facilities-info/Yoga/daan-true-yoga"},
                {context.getString(R.string.lbl_health_tips), "https://www.studio-tw.example/mobileapp/health-tips"}};
        for (String[] entry : entries) {
            menuClick(panel, entry[0]);
            // The title is the assertion message, so a failure names the entry.
            assertEquals(entry[0], entry[1], shadowOf(webView(panel)).getLastLoadedUrl());
        }
        // An image that fails to load leaves the page on screen.
        ShadowAlertDialog.reset();
        // Every method of this request answers false, so isForMainFrame reports a subresource such
        // as an image.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(webView(panel)).getWebViewClient().onReceivedError(webView(panel), image, null);
        assertEquals(View.VISIBLE, webView(panel).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DatabaseHelper db = new DatabaseHelper(context);
        // The cache row is written asynchronously under the "sg_HealthTipsBanner" module.
        idleUntil("health tips stored", () -> db.getCachePointByModule("tw_CachePoint", "sg_HealthTipsBanner") != null);
        CachePoint stored = db.getCachePointByModule("tw_CachePoint", "sg_HealthTipsBanner");
        assertTrue(stored.getContent().contains("Warm up"));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtils reports that no network is available.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menuClick(panel, context.getString(R.string.lbl_health_tips));
        // Offline, the page comes from the cached copy through loadDataWithBaseURL.
        assertTrue(shadowOf(webView(panel)).getLastLoadDataWithBaseURL().data.contains("Warm up"));
        assertEquals(context.getString(R.string.err_connection), alertMessage("offline"));
    }

    @Test
    public void notificationPagesCarryTheToken() {
        MainPanelActivity panel = openPanel();
        logIn(panel, "TY1001", "yoga123");
        // The push token is stored asynchronously after login.
        idleUntil("push token", () -> !context.getSharedPreferences("token", 0).getString("token", "").isEmpty());
        String stored = context.getSharedPreferences("token", 0).getString("token", "");

        menuClick(panel, context.getString(R.string.lbl_history_notification));
        WebView history = ((HistoryNotifcationFragment) shown(panel)).getView().findViewById(R.id.wvHistoryNotification);
        // The stored token is appended to the URL exactly as stored.
        assertEquals("https://app.fitclub.example/?t=" + stored, shadowOf(history).getLastLoadedUrl());
        // A download that no app on the device can open is reported.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(history).getDownloadListener().onDownloadStart("https://app.fitclub.example/files/receipt.pdf", "", "", "application/pdf", 0);
        assertEquals(context.getString(R.string.err_no_viewer), alertMessage("no viewer"));

        // This extra makes the panel open directly on the notification detail.
        Intent intent = new Intent(context, MainPanelActivity.class).putExtra("notification", "notification");
        MainPanelActivity opened = openPanel(intent);
        NotificationDetailFragment detail = (NotificationDetailFragment) shown(opened);
        WebView page = detail.getView().findViewById(R.id.wvNotificationDetail);
        assertEquals("https://app.studio.example/detail.html?t=" + stored, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void thaiLocaleOffersAnotherLanguage() {
        // Both "locale" and "lang_locale" are set to Thai before the panel opens.
        context.getSharedPreferences("TRUEYOGA", 0).edit().putString("locale", "th_TH").putString("lang_locale", "th_TH").commit();
        MainPanelActivity panel = openPanel();
        ListView menu = panel.findViewById(R.id.lv_drawer);
        // With this locale, the third drawer entry is the language switch.
        assertEquals(context.getString(R.string.lbl_change_language), menu.getAdapter().getItem(2));

        menu.performItemClick(null, 2, 2);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lv_language);
        languages.performItemClick(null, 1, 1);
        // The second language row stores "en", which toLocale turns into language en without a
        // country.
        assertEquals("en", context.getSharedPreferences("TRUEYOGA", 0).getString("lang_locale", null));
        Intent restart = nextStarted(panel);
        assertEquals(MainPanelActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is masked out, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Robolectric.buildActivity(MainPanelActivity.class, restart).setup();
        // Starting the panel from that intent leaves the resources configured for English.
        assertEquals(Locale.ENGLISH.getLanguage(), context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
