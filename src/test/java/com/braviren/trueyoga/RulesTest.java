package com.braviren.trueyoga;

import static org.junit.Assert.assertEquals;

import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.HttpRequest;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on: base URLs, failed requests, listing cache points, waiting lists, push. */
public class RulesTest extends AppTest {

    private static final String SERVICE = "https://www.api-tw.example/Service.svc/";

    private static JSONObject post(String service, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return HttpRequest.post(SERVICE, service, params);
    }

    private static String code(JSONObject reply) throws Exception {
        return reply.getJSONObject("json_response").getString("resp_stateCode");
    }

    @Test
    public void theLocaleChoosesTheBaseUrls() {
        String[][] cases = {
                {"zh_TW", "https://www.api-tw.example/Service.svc/", "https://www.studio-tw.example/"},
                {"zh_CN", "https://www.api-cn.example/Service.svc/", "http://www.gym-cn.example/"},
                {"th_TH", "https://api-th.example/Service.svc/", "http://www.gym-sg.example/"},
                {"en_MY", "https://api-my.example/Service.svc/", "http://www.gym-sg.example/"},
                {"en_SG", "https://api-sg.example/Service.svc/", "http://www.gym-sg.example/"}};
        for (String[] c : cases) {
            Session.getInstance().setLocale(c[0]);
            assertEquals(c[0], c[1], Session.getInstance().getBaseUrl(context));
            assertEquals(c[0], c[2], Session.getInstance().getFitnessBaseUrl(context));
        }
    }

    @Test
    public void aFailedRequestShowsTheConnectionError() {
        MainPanelActivity panel = openPanel();
        panel.getSupportLoaderManager().restartLoader(99, null, new ApiLoader.Request(panel, "ws_NoSuchService", null) {
        });
        idleUntil("alert", () -> alertMessage("alert").equals(context.getString(R.string.err_connection)));
    }

    @Test
    public void listingsPullOnlyWhenTheClientIsBehind() throws Exception {
        JSONObject first = post("ws_GetPromotionListing", "LastModifiedDate", "", "PromotionCount", "0");
        assertEquals("PULL", first.getString("resp_type"));
        assertEquals(2, first.getJSONArray("json_response").length());
        String cachePoint = first.getString("resp_cache_point");

        JSONObject current = post("ws_GetPromotionListing", "LastModifiedDate", cachePoint, "PromotionCount", "2");
        assertEquals("NONE", current.getString("resp_type"));
        assertEquals(0, current.getJSONArray("json_response").length());
        assertEquals("PULL", post("ws_GetPromotionListing", "LastModifiedDate", cachePoint, "PromotionCount", "1").getString("resp_type"));
    }

    @Test
    public void aCancelOffersThePlaceToTheFirstWaitingMember() throws Exception {
        String powerFlow = "T2-" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("200", code(post("ws_BookClass", "intBookType", "2", "strClassID", powerFlow,
                "strMemberBarcode", "TY1001", "strMemberPassword", "yoga123")));
        assertEquals("999", code(post("ws_BookClass", "intBookType", "2", "strClassID", powerFlow,
                "strMemberBarcode", "TY1003", "strMemberPassword", "stretch")));

        JSONArray booked = post("ws_GetMemberClassListing", "strMemberBarcode", "TY1002").getJSONArray("json_response");
        assertEquals("200", code(post("ws_CancelClass", "strBookingID", booked.getJSONObject(0).getString("resp_id"),
                "strMemberBarcode", "TY1002", "strMemberPassword", "pilates")));

        JSONArray waiting = post("ws_GetMemberWaitingList", "strMemberBarcode", "TY1001").getJSONArray("json_response");
        // The seed already offers this member a place on another day; the cancel offers a second.
        assertEquals(2, server.bookings("TY1001", "AVAILABLE"));
        JSONObject offered = waiting.getJSONObject(1);
        assertEquals("200", code(post("ws_ConfirmedWaitingListClass", "strBookingID", offered.getString("resp_id"),
                "strMemberBarcode", "TY1001", "strMemberPassword", "yoga123")));
        assertEquals(2, server.bookings("TY1001", "BOOKED"));
    }

    @Test
    public void pushMessagesAreHandedOutOnce() throws Exception {
        HttpDownloader downloader = new HttpDownloader();
        String token = new JSONObject(downloader.DownloadString("https://app.studio.example/api/customer/login",
                "{\"barcodeId\":\"TY1001\"}", HttpDownloader.RequestMethodType.POST, "application/json"))
                .getJSONObject("result").getString("token");
        String push = "https://app.fitness-studio.example/api/android/push?t=" + java.net.URLEncoder.encode(token, "UTF-8");
        assertEquals(2, new JSONObject(downloader.DownloadString(push)).getJSONArray("result").length());
        assertEquals(0, new JSONObject(downloader.DownloadString(push)).getJSONArray("result").length());
    }
}
