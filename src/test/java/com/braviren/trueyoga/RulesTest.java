/*
 * Checks two rules through the app's singleton Session and the panel's loader manager. The first
 * is that the locale set on the session picks both the web-service base URL and the fitness-site
 * base URL. The second is that a request for the service name ws_NoSuchService ends in an alert
 * that shows the connection-error string.
 */
package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;

import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.junit.Test;

/** The rules the screens rest on: base URLs by locale and failed requests. */
public class RulesTest extends AppTest {

    @Test
    public void theLocaleChoosesTheBaseUrls() {
        // Each row holds a locale, its expected service URL and its expected fitness URL. th_TH,
        // en_MY and en_SG share one fitness URL, while their service URLs differ.
        String[][] cases = {
                {"zh_TW", "https://www.api-tw.example/Service.svc/", "https://www.studio-tw.example/"},
                {"zh_CN", "https://www.api-cn.example/Service.svc/", "http://www.gym-cn.example/"},
                {"th_TH", "https://api-th.example/Service.svc/", "http://www.gym-sg.example/"},
                {"en_MY", "https://api-my.example/Service.svc/", "http://www.gym-sg.example/"},
                {"en_SG", "https://api-sg.example/Service.svc/", "http://www.gym-sg.example/"}};
        for (String[] c : cases) {
            Session.getInstance().setLocale(c[0]);
            // Both getters read the locale just set on the singleton. The locale is also the
            // assertion message, so a failure names the row that failed.
            assertEquals(c[0], c[1], Session.getInstance().getBaseUrl(context));
            assertEquals(c[0], c[2], Session.getInstance().getFitnessBaseUrl(context));
        }
    }

    @Test
    public void aFailedRequestShowsTheConnectionError() {
        MainPanelActivity panel = openPanel();
        // An empty anonymous subclass of ApiLoader.Request is enough to send a request.
        // restartLoader with id 99 starts a new loader even if one with that id already exists.
        panel.getSupportLoaderManager().restartLoader(99, null, new ApiLoader.Request(panel, "ws_NoSuchService", null) {
        });
        // The condition compares the message of the alert named "alert" with
        // R.string.err_connection, so only that alert text satisfies the wait.
        idleUntil("alert", () -> alertMessage("alert").equals(context.getString(R.string.err_connection)));
    }
}
