/*
 * Back-end replacement for the servers the app names but that can't be had here: the JSON web
 * service (Service.svc/ws_*), the content site (mobileapp/*, images, club and about pages) and the
 * push-message service (/api/...). One in-memory server, filled from stubs/seed.json, answering
 * on 127.0.0.1:80 (plain) and 127.0.0.1:443 (TLS, key store made at build time). The app's host
 * names reach it through the hosts file stubs/hosts. It does the real work: logins check
 * passwords, bookings fill places or the waiting list, cancels free them, listings follow the
 * client's cache point, forms are validated and stored, push messages are handed out once.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static StubServer running;

    private JsonObject seed;
    private LocalDate today;
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> forms = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String>> devices = new HashMap<>();
    private int nextId;

    /**
     * Starts the server once per JVM and loads the seed afresh, so each caller starts from the
     * same data.
     */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer server = new StubServer();
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer http : new HttpServer[]{plain, tls}) {
                http.createContext("/", server::handle);
                http.start();
            }
            running = server;
        }
        running.reset();
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    public synchronized void reset() throws IOException {
        try (FileReader reader = new FileReader(System.getProperty("stub.seed"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        today = LocalDate.now();
        bookings.clear();
        forms.clear();
        tokens.clear();
        devices.clear();
        nextId = 1000;
        for (JsonElement e : seed.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            addBooking(b.get("barcode").getAsString(),
                    classId(b.get("template").getAsString(), today.plusDays(b.get("day").getAsInt())),
                    b.get("state").getAsString());
        }
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            m.getAsJsonObject().addProperty("delivered", false);
        }
    }

    /** Free-trial and refer-a-friend requests received so far. */
    public synchronized List<JsonObject> forms() {
        return new ArrayList<>(forms);
    }

    /** Books a place for a member straight away, as another client would. */
    public synchronized void book(String barcode, String classId) {
        addBooking(barcode, classId, "BOOKED");
    }

    /** How many of the member's bookings are in the state. */
    public synchronized int bookings(String barcode, String state) {
        return memberBookings(barcode, null, state).size();
    }

    /** Devices registered under a push token. */
    public synchronized List<String> devices(String token) {
        return devices.getOrDefault(token, new ArrayList<>());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] reply;
        try {
            synchronized (this) {
                if (path.startsWith("/Service.svc/")) {
                    JsonObject params = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    reply = service(path.substring("/Service.svc/".length()), params).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/api/")) {
                    reply = push(path, query, body).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/img/")) {
                    type = "image/png";
                    reply = image(path);
                } else if (path.equals("/mobileapp/main-banner") || path.equals("/mobileapp/small-banner")) {
                    JsonObject banners = new JsonObject();
                    banners.add("promotions", seed.getAsJsonObject("banners").get(path.substring("/mobileapp/".length())));
                    reply = banners.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "text/html; charset=utf-8";
                    String html = page(exchange.getRequestHeaders().getFirst("Host"), path, query.get("t"));
                    if (html == null) {
                        status = 404;
                        html = "<html><body>Not found</body></html>";
                    }
                    reply = html.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A plain coloured rectangle, its colour taken from the file name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String page(String host, String path, String token) {
        if (host != null && host.startsWith("app.") && token != null) {
            String barcode = tokens.get(token);
            if (barcode == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><body><h1>Notifications</h1><ul>");
            for (JsonElement m : seed.getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get("barcode").getAsString().equals(barcode)) {
                    html.append("<li>").append(m.getAsJsonObject().get("text").getAsString()).append("</li>");
                }
            }
            return html.append("</ul></body></html>").toString();
        }
        JsonElement html = seed.getAsJsonObject("pages").get(path);
        return html == null ? null : html.getAsString();
    }

    // ------------------------------------------------------------------ push service

    private JsonObject push(String path, Map<String, String> query, String body) {
        JsonObject reply = new JsonObject();
        String token = query.get("t");
        switch (path) {
            case "/api/customer/login": {
                String barcode = JsonParser.parseString(body).getAsJsonObject().get("barcodeId").getAsString();
                if (member(barcode) != null) {
                    byte[] random = new byte[18];
                    new SecureRandom().nextBytes(random);
                    String newToken = Base64.getEncoder().encodeToString(random);
                    tokens.put(newToken, barcode);
                    JsonObject result = new JsonObject();
                    result.addProperty("token", newToken);
                    reply.add("result", result);
                }
                return reply;
            }
            case "/api/device/register":
                requireToken(token);
                devices.computeIfAbsent(token, k -> new ArrayList<>())
                        .add(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
                reply.addProperty("result", "registered");
                return reply;
            case "/api/device/unregister":
                requireToken(token);
                devices.remove(token);
                reply.addProperty("result", "unregistered");
                return reply;
            case "/api/android/push": {
                requireToken(token);
                JsonArray pending = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("barcode").getAsString().equals(tokens.get(token)) && !m.get("delivered").getAsBoolean()) {
                        pending.add(m.get("text").getAsString());
                        m.addProperty("delivered", true);
                    }
                }
                reply.add("result", pending);
                return reply;
            }
            default:
                throw new IllegalArgumentException("unknown " + path);
        }
    }

    private void requireToken(String token) {
        if (token == null || !tokens.containsKey(token)) {
            throw new IllegalArgumentException("unknown token");
        }
    }

    // ------------------------------------------------------------------ web service

    private JsonObject service(String name, JsonObject p) {
        switch (name) {
            case "ws_MemberLogin":
                return login(str(p, "strMemberBarcode"), str(p, "strMemberPassword"));
            case "ws_GetClubListing":
                return listing(p, "ClubCount", "resp_club_count", "clubs", this::club);
            case "ws_GetClubLeftNavListing":
                return top(200, "", rows("clubs", this::club));
            case "ws_ClassCategory":
                return top(200, "", rows("categories", c -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("resp_category", c.getAsString());
                    return row;
                }));
            case "ws_ClassScheduleList":
                return schedule(p);
            case "ws_ClassTypeDesc":
                return inner(200, "", "resp_content", seed.getAsJsonObject("classTypes").get(str(p, "intClassTypeID")).getAsString());
            case "ws_BookClass":
                return book(p);
            case "ws_CancelClass":
                return cancel(p);
            case "ws_ConfirmedWaitingListClass":
                return confirmWaiting(p);
            case "ws_GetMemberClassListing":
                return top(200, "", memberBookings(str(p, "strMemberBarcode"), null, "BOOKED"));
            case "ws_GetMemberWaitingList":
                return top(200, "", memberBookings(str(p, "strMemberBarcode"), null, "WAITING", "AVAILABLE"));
            case "ws_GetMemberBookingHistory":
                return top(200, "", memberBookings(barcodeOfId(str(p, "strMemberID")), null, "ATTENDED", "NO SHOW"));
            case "ws_GetMemberBookingHistoryFilterByDate": {
                String[] ymd = str(p, "strFilterDate").split("-");
                LocalDate date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                return top(200, "", memberBookings(barcodeOfId(str(p, "strMemberID")), date, "ATTENDED", "NO SHOW"));
            }
            case "ws_GetMemberBookedNoShow": {
                JsonObject reply = top(200, "", null);
                JsonObject count = new JsonObject();
                count.addProperty("resp_noshow_count", String.valueOf(memberBookings(str(p, "strMemberBarcode"), null, "NO SHOW").size()));
                reply.add("json_response", count);
                return reply;
            }
            case "ws_GetMemberBookedBadge": {
                JsonObject reply = top(200, "", null);
                JsonObject count = new JsonObject();
                count.addProperty("resp_badge_count", String.valueOf(memberBookings(str(p, "strMemberBarcode"), null, "BOOKED").size()));
                reply.add("json_response", count);
                return reply;
            }
            case "ws_PostFreeTrial":
                return form(p, "strName", "strContact", "strEmail", "strBranch");
            case "ws_PostReferFriend":
                return form(p, "strFriendName", "strContactNo", "strYourName");
            case "ws_GetPromotionListing":
                return listing(p, "PromotionCount", "resp_promotion_count", "promotions", this::imageRow);
            case "ws_GetPrivilegeListing":
                return listing(p, "PrivilegeCount", "resp_privilege_count", "privileges", this::imageRow);
            case "ws_GetHealthTipsListing":
                return listing(p, "HealthTipsCount", "resp_health_tips_count", "healthBanners", this::imageRow);
            case "ws_GetFitnessListing":
                return listing(p, "FitnessCount", "resp_fitness_count", "fitness", f -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("resp_id", f.getAsJsonObject().get("id").getAsString());
                    row.addProperty("resp_title", f.getAsJsonObject().get("title").getAsString());
                    return row;
                });
            case "ws_GetPromotionDetail":
                return detail("promotions", p);
            case "ws_GetPrivilegeDetail":
                return detail("privileges", p);
            case "ws_GetHealthTipsDetail":
                return detail("healthBanners", p);
            case "ws_GetFitnessDetail":
                return detail("fitness", p);
            case "ws_GetClubDetailInfo":
                return detail("clubs", p);
            case "ws_GetClubMap": {
                JsonObject club = byId("clubs", str(p, "id"));
                return inner(200, "", "resp_content", "<html><body><h2>" + club.get("name").getAsString() + "</h2><p>"
                        + club.get("address").getAsString() + "</p><img src=\"http://www.studio-tw.example/img/map-"
                        + club.get("id").getAsString() + ".png\"/></body></html>");
            }
            case "ws_GetClubGalleryList": {
                JsonObject club = byId("clubs", str(p, "id"));
                JsonArray rows = new JsonArray();
                for (JsonElement image : club.getAsJsonArray("gallery")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("resp_gallery_id", club.get("id").getAsString() + "-" + rows.size());
                    row.addProperty("resp_image_link", image.getAsString());
                    rows.add(row);
                }
                return top(200, "", rows);
            }
            case "ws_GetAboutUs": {
                JsonObject about = seed.getAsJsonObject("about");
                JsonObject reply = inner(200, "", "resp_content", about.get("content").getAsString());
                boolean behind = str(p, "LastModifiedDate").compareTo(about.get("cachePoint").getAsString()) < 0;
                reply.getAsJsonObject("json_response").addProperty("resp_type", behind ? "PULL" : "NONE");
                reply.getAsJsonObject("json_response").addProperty("resp_cache_point", about.get("cachePoint").getAsString());
                return reply;
            }
            default:
                throw new IllegalArgumentException("unknown service " + name);
        }
    }

    private interface RowMaker {
        JsonObject make(JsonElement item);
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    /** State code, message and rows at the top level, as the listing services reply. */
    private static JsonObject top(int code, String message, JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resp_stateCode", String.valueOf(code));
        reply.addProperty("resp_stateMsg", message);
        if (rows != null) {
            reply.add("json_response", rows);
        }
        return reply;
    }

    /** State code and message inside json_response, as the detail and action services reply. */
    private static JsonObject inner(int code, String message, String key, String value) {
        JsonObject response = new JsonObject();
        response.addProperty("resp_stateCode", String.valueOf(code));
        response.addProperty("resp_stateMsg", message);
        if (key != null) {
            response.addProperty(key, value);
        }
        JsonObject reply = new JsonObject();
        reply.add("json_response", response);
        return reply;
    }

    private JsonArray rows(String list, RowMaker maker) {
        JsonArray rows = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray(list)) {
            rows.add(maker.make(item));
        }
        return rows;
    }

    /**
     * All rows with a PULL when the client's cache point is older than the list's or its count
     * differs; otherwise no rows.
     */
    private JsonObject listing(JsonObject p, String countParam, String countKey, String list, RowMaker maker) {
        String cachePoint = seed.getAsJsonObject("cachePoints").get(list).getAsString();
        String count = String.valueOf(seed.getAsJsonArray(list).size());
        boolean behind = str(p, "LastModifiedDate").compareTo(cachePoint) < 0 || !str(p, countParam).equals(count);
        JsonObject reply = top(200, "", behind ? rows(list, maker) : new JsonArray());
        reply.addProperty("resp_type", behind ? "PULL" : "NONE");
        reply.addProperty("resp_cache_point", cachePoint);
        reply.addProperty(countKey, count);
        return reply;
    }

    private JsonObject club(JsonElement item) {
        JsonObject c = item.getAsJsonObject();
        JsonObject row = new JsonObject();
        row.addProperty("resp_id", c.get("id").getAsString());
        row.addProperty("resp_name", c.get("name").getAsString());
        row.addProperty("resp_type", c.get("category").getAsString());
        row.addProperty("resp_club_type", c.get("clubType").getAsString());
        row.addProperty("resp_club_type_image", c.get("image").getAsString());
        row.addProperty("resp_contact_no", c.get("contact").getAsString());
        row.addProperty("resp_image_link", c.get("image").getAsString());
        return row;
    }

    private JsonObject imageRow(JsonElement item) {
        JsonObject row = new JsonObject();
        row.addProperty("resp_id", item.getAsJsonObject().get("id").getAsString());
        row.addProperty("resp_image_link", item.getAsJsonObject().get("image").getAsString());
        row.addProperty("resp_cache_point", seed.getAsJsonObject("cachePoints").get("promotions").getAsString());
        return row;
    }

    private JsonObject byId(String list, String id) {
        for (JsonElement item : seed.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no " + list + " " + id);
    }

    private JsonObject detail(String list, JsonObject p) {
        return inner(200, "", "resp_content", byId(list, str(p, "id")).get("content").getAsString());
    }

    private JsonObject form(JsonObject p, String... fields) {
        for (String field : fields) {
            if (str(p, field).trim().isEmpty()) {
                return inner(999, field + " is required.", null, null);
            }
        }
        forms.add(p);
        return inner(200, "Thank you.", null, null);
    }

    // ------------------------------------------------------------------ members and classes

    private JsonObject member(String barcode) {
        for (JsonElement m : seed.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("barcode").getAsString().equals(barcode)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private String barcodeOfId(String memberId) {
        for (JsonElement m : seed.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(memberId)) {
                return m.getAsJsonObject().get("barcode").getAsString();
            }
        }
        return "";
    }

    private JsonObject login(String barcode, String password) {
        JsonObject m = member(barcode);
        if (m == null) {
            return inner(404, "Unknown member.", null, null);
        }
        if (!m.get("password").getAsString().equals(password)) {
            return inner(999, "The password is incorrect.", null, null);
        }
        JsonObject reply = inner(200, "", null, null);
        JsonObject r = reply.getAsJsonObject("json_response");
        r.addProperty("resp_member_barcode", barcode);
        r.addProperty("resp_member_id", m.get("id").getAsString());
        r.addProperty("resp_member_name", m.get("name").getAsString());
        r.addProperty("resp_member_email", m.get("email").getAsString());
        r.addProperty("resp_member_mobile_contact", m.get("mobile").getAsString());
        r.addProperty("resp_member_home_contact", "");
        r.addProperty("resp_member_work_contact", "");
        r.addProperty("resp_member_type", m.get("type").getAsString());
        return reply;
    }

    private static String classId(String template, LocalDate date) {
        return template + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private JsonObject template(String classId) {
        return byId("classes", classId.substring(0, classId.indexOf('-')));
    }

    private static LocalDate classDate(String classId) {
        return LocalDate.parse(classId.substring(classId.indexOf('-') + 1), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private JsonObject addBooking(String barcode, String classId, String state) {
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(nextId++));
        b.addProperty("barcode", barcode);
        b.addProperty("classId", classId);
        b.addProperty("state", state);
        bookings.add(b);
        return b;
    }

    private int count(String classId, String... states) {
        int n = 0;
        for (JsonObject b : bookings) {
            if (b.get("classId").getAsString().equals(classId) && List.of(states).contains(b.get("state").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** A place offered to a waiting member (AVAILABLE) counts as taken until confirmed. */
    private String status(String classId) {
        JsonObject t = template(classId);
        LocalDateTime start = LocalDateTime.of(classDate(classId), java.time.LocalTime.parse(t.get("start").getAsString()));
        if (t.has("unpublished")) {
            return "UNPUBLISHED";
        } else if (start.isBefore(LocalDateTime.now())) {
            return "CLOSED";
        } else if (classDate(classId).isAfter(today.plusDays(seed.get("bookingDays").getAsInt()))) {
            return "NOT_AVAILABLE";
        }
        int taken = count(classId, "BOOKED", "AVAILABLE");
        if (taken < t.get("capacity").getAsInt()) {
            return "AVAILABLE";
        }
        return count(classId, "WAITING") < t.get("waitlist").getAsInt() ? "WAITING" : "FULL";
    }

    private JsonObject schedule(JsonObject p) {
        String[] ymd = str(p, "strDateTime").split("/");
        LocalDate date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        String barcode = str(p, "strMemberBarcode");
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("club").getAsString().equals(str(p, "strClubID")) || !t.get("category").getAsString().equals(str(p, "strClassCategory"))) {
                continue;
            }
            String id = classId(t.get("id").getAsString(), date);
            JsonObject row = new JsonObject();
            row.addProperty("resp_class_id", id);
            row.addProperty("resp_class_name", t.get("name").getAsString());
            row.addProperty("resp_alias_name", t.get("trainer").getAsString());
            row.addProperty("resp_class_startDate", t.get("start").getAsString());
            row.addProperty("resp_class_endDate", t.get("end").getAsString());
            row.addProperty("resp_class_type_id", t.get("typeId").getAsInt());
            row.addProperty("resp_club_name", byId("clubs", t.get("club").getAsString()).get("name").getAsString());
            row.addProperty("resp_status", status(id));
            row.addProperty("resp_isBooked", findBooking(barcode, id, "BOOKED") != null);
            rows.add(row);
        }
        return rows.size() == 0 ? top(404, "No class found.", rows) : top(200, "", rows);
    }

    /** A null barcode finds the first booking of any member. */
    private JsonObject findBooking(String barcode, String classId, String... states) {
        for (JsonObject b : bookings) {
            if ((barcode == null || b.get("barcode").getAsString().equals(barcode)) && b.get("classId").getAsString().equals(classId)
                    && List.of(states).contains(b.get("state").getAsString())) {
                return b;
            }
        }
        return null;
    }

    private boolean passwordMatches(JsonObject p) {
        JsonObject m = member(str(p, "strMemberBarcode"));
        return m != null && m.get("password").getAsString().equals(str(p, "strMemberPassword"));
    }

    private JsonObject book(JsonObject p) {
        if (!passwordMatches(p)) {
            return inner(999, "Please log in again.", null, null);
        }
        String barcode = str(p, "strMemberBarcode");
        String classId = str(p, "strClassID");
        if (findBooking(barcode, classId, "BOOKED", "WAITING", "AVAILABLE") != null) {
            return inner(999, "You have already booked this class.", null, null);
        }
        String status = status(classId);
        if (status.equals("AVAILABLE")) {
            addBooking(barcode, classId, "BOOKED");
            return inner(200, "Booked.", null, null);
        }
        if (status.equals("WAITING") && str(p, "intBookType").equals("2")) {
            addBooking(barcode, classId, "WAITING");
            return inner(200, "Added to the waiting list.", null, null);
        }
        return inner(999, "This class can't be booked.", null, null);
    }

    private JsonObject ownBooking(JsonObject p) {
        for (JsonObject b : bookings) {
            if (b.get("id").getAsString().equals(str(p, "strBookingID")) && b.get("barcode").getAsString().equals(str(p, "strMemberBarcode"))) {
                return b;
            }
        }
        return null;
    }

    /** Frees the place; the first member on the waiting list is offered it. */
    private JsonObject cancel(JsonObject p) {
        JsonObject b = ownBooking(p);
        if (!passwordMatches(p) || b == null || !List.of("BOOKED", "WAITING", "AVAILABLE").contains(b.get("state").getAsString())) {
            return inner(999, "This booking can't be cancelled.", null, null);
        }
        boolean heldPlace = !b.get("state").getAsString().equals("WAITING");
        b.addProperty("state", "CANCELLED");
        if (heldPlace) {
            JsonObject next = findBooking(null, b.get("classId").getAsString(), "WAITING");
            if (next != null) {
                next.addProperty("state", "AVAILABLE");
            }
        }
        return inner(200, "Cancelled.", null, null);
    }

    private JsonObject confirmWaiting(JsonObject p) {
        JsonObject b = ownBooking(p);
        if (!passwordMatches(p) || b == null || !b.get("state").getAsString().equals("AVAILABLE")) {
            return inner(999, "No place is offered for this class.", null, null);
        }
        b.addProperty("state", "BOOKED");
        return inner(200, "Booked.", null, null);
    }

    /** The member's bookings in the given states, on one date or on any. */
    private JsonArray memberBookings(String barcode, LocalDate date, String... states) {
        JsonArray rows = new JsonArray();
        for (JsonObject b : bookings) {
            String classId = b.get("classId").getAsString();
            LocalDate day = classDate(classId);
            if (!b.get("barcode").getAsString().equals(barcode) || !List.of(states).contains(b.get("state").getAsString())
                    || (date != null && !date.equals(day))) {
                continue;
            }
            JsonObject t = template(classId);
            JsonObject row = new JsonObject();
            row.addProperty("resp_id", b.get("id").getAsString());
            row.addProperty("resp_status", b.get("state").getAsString());
            row.addProperty("resp_allow_cancel", !day.isBefore(today) && !b.get("state").getAsString().equals("ATTENDED"));
            row.addProperty("resp_class_name", t.get("name").getAsString());
            row.addProperty("resp_class_category", t.get("category").getAsString());
            row.addProperty("resp_class_club", byId("clubs", t.get("club").getAsString()).get("name").getAsString());
            row.addProperty("resp_class_studio", t.get("studio").getAsString());
            row.addProperty("resp_class_tranner", t.get("trainer").getAsString());
            row.addProperty("resp_classStartTime", t.get("start").getAsString());
            row.addProperty("resp_classEndTime", t.get("end").getAsString());
            row.addProperty("resp_class_type_id", t.get("typeId").getAsInt());
            row.addProperty("resp_classMonth", day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            row.addProperty("resp_classDay", String.format("%02d", day.getDayOfMonth()));
            row.addProperty("resp_classDateOfWeek", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            rows.add(row);
        }
        return rows;
    }
}
