// Stand-in for the platform (joshige, under /jsg) and game site (under /site) servers, on this
// machine only. It answers the requests that the app's tasks send and serves a few plain pages,
// from what it is sent and what it has issued (sns ids, terminal keys, payment ids, banners
// shown), all kept in memory.
package com.renralia.joshige.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    private static final String APP_ID = "makai_en";
    /** The site's product that the shop page sells (the app's product_id_1). */
    private static final String SHOP_PRODUCT_ID = "makai_en_item_01";
    private static final String[] BANNER_IDS = {"1", "2"};

    private static HttpServer server;
    private static String base;

    // Settings (see the setters).
    private static int appVersion = 45;
    private static int updateType = 3;
    private static int agreementVersion = 1;
    private static boolean sessionGone = false;

    // What the server issued.
    private static int lastId = 100000;
    private static final Set<String> snsIds = new HashSet<String>();
    private static final Map<String, String> snsIdByTerminalKey = new HashMap<String, String>();
    private static final Set<String> paymentIds = new HashSet<String>();
    /** Banner ids shown, by sns id ("" for a display with no sns id: shown to everyone). */
    private static final Map<String, Set<String>> shownBanners = new HashMap<String, Set<String>>();
    /** Push tokens registered, by sns id. */
    private static final Map<String, String> tokenBySnsId = new HashMap<String, String>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in server on " + base);
    }

    public static synchronized void start(int port) throws IOException {
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The latest app version and its update type, given by /jsg/app/version. */
    public static synchronized void setAppVersion(int version, int type) {
        appVersion = version;
        updateType = type;
    }

    /** When true, the session check answers that the session is gone. */
    public static synchronized void setSessionGone(boolean gone) {
        sessionGone = gone;
    }

    /** The latest agreement version, given by /site/agreement/version and the agreement page. */
    public static synchronized void setAgreementVersion(int version) {
        agreementVersion = version;
    }

    /** The push token last registered for the sns id, or null. */
    public static synchronized String getToken(String snsId) {
        return tokenBySnsId.get(snsId);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            switch (path) {
                // Platform requests.
                case "/jsg/app/start":
                    json(ex, "sns_id", issueSnsId(), "call_back", base + "/site/game/top");
                    return;
                case "/jsg/app/version":
                    redirect(ex, base + "/jsg/app/latest?version=" + appVersion + "&update_type=" + updateType);
                    return;
                case "/jsg/session/check":
                    json(ex, "status", "0", "member_status", sessionGone ? "0" : "1");
                    return;
                case "/jsg/terminal/regist":
                    redirect(ex, base + "/jsg/terminal/done?status=0");
                    return;
                case "/jsg/recovery/confirm": {
                    String terminalKey = p.getOrDefault("terminal_key", "");
                    String snsId = snsIdByTerminalKey.get(terminalKey);
                    if (terminalKey.equals("")) {
                        json(ex, "status", "1", "confirm_status", "2", "recovery_sns_id", "");
                    } else if (snsId != null) {
                        json(ex, "status", "0", "confirm_status", "0", "recovery_sns_id", snsId);
                    } else {
                        json(ex, "status", "0", "confirm_status", "1", "recovery_sns_id", "");
                    }
                    return;
                }
                case "/jsg/game/start": {
                    String snsId = issueSnsId();
                    String terminalKey = p.getOrDefault("terminal_key", "");
                    if (!terminalKey.equals("")) {
                        snsIdByTerminalKey.put(terminalKey, snsId);
                    }
                    json(ex, "status", "0", "sns_id", snsId, "call_back", base + "/site/game/top");
                    return;
                }
                case "/jsg/popup/request": {
                    List<String> ids = new ArrayList<String>();
                    for (String id : BANNER_IDS) {
                        if (!shown(p.getOrDefault("sns_id", "")).contains(id) && !shown("").contains(id)) {
                            ids.add(id);
                        }
                    }
                    json(ex, "status", "0", "popup_ids", String.join(",", ids));
                    return;
                }
                case "/jsg/popup/display": {
                    String snsId = p.containsKey("sns_id") ? p.get("sns_id") : cookie(ex, "sns_id");
                    shown(snsId).add(p.getOrDefault("popup_id", ""));
                    page(ex, "Notice", "<p>Banner " + p.getOrDefault("popup_id", "") + "</p>");
                    return;
                }
                case "/jsg/fcm/token":
                    tokenBySnsId.put(p.getOrDefault("sns_id", ""), p.getOrDefault("token", ""));
                    json(ex, "result", "1");
                    return;
                case "/site/ad_id/regist":
                case "/site/location/register":
                case "/site/device/ad_id":
                    json(ex, "result", "1");
                    return;
                case "/jsg/charge/callback": {
                    String paymentId = "pay" + (++lastId);
                    paymentIds.add(paymentId);
                    String callBack = p.getOrDefault("call_back", base + "/site/shop");
                    redirect(ex, callBack + (callBack.contains("?") ? "&" : "?") + "paymentStatus=0&charge_info_id="
                            + encode(p.getOrDefault("charge_info_id", "")) + "&payment_id=" + paymentId);
                    return;
                }
                // Site requests.
                case "/site/agreement/version":
                    redirect(ex, base + "/site/agreement/done?version=" + agreementVersion);
                    return;
                case "/site/charge/notice":
                    json(ex, "status", paymentIds.contains(p.getOrDefault("payment_id", "")) ? "0" : "1");
                    return;
                // Site pages.
                case "/site/game/top":
                    page(ex, "Game", "<p><a href=\"" + base + "/site/shop\">Shop</a></p>"
                            + "<p><a href=\"" + base + "/site/mypage\">My page</a></p>");
                    return;
                case "/site/shop": {
                    String result = p.containsKey("paymentStatus")
                            ? "<p>Payment status " + p.get("paymentStatus") + " (charge " + p.getOrDefault("charge_info_id", "") + ")</p>" : "";
                    String chargeUrl = base + "/jsg/charge/start?product_id=" + SHOP_PRODUCT_ID + "&charge_info_id=" + (++lastId)
                            + "&call_back=" + encode(base + "/site/shop");
                    page(ex, "Shop", result + "<p><a href=\"" + chargeUrl + "\">Buy " + SHOP_PRODUCT_ID + "</a></p>");
                    return;
                }
                case "/site/mypage":
                    page(ex, "My page", "");
                    return;
                case "/site/purchase_history":
                    page(ex, "Purchase history", "");
                    return;
                case "/site/billing_help":
                    page(ex, "Billing help", "");
                    return;
                case "/site/agreement_page/top":
                    page(ex, "Terms of service", "<p>Version " + agreementVersion + "</p><button onclick=\"confirm('appcall://agreementStatus?version="
                            + agreementVersion + "')\">Agree</button>");
                    return;
                // Platform pages.
                case "/jsg/transfer/start/" + APP_ID: {
                    // A form takes the sns id to take over; the answer goes back to the app.
                    String snsId = p.get("sns_id");
                    if (snsId == null) {
                        page(ex, "Data transfer", "<form method=\"get\"><input name=\"sns_id\"><input type=\"submit\" value=\"Transfer\"></form>");
                    } else {
                        redirect(ex, "transfer-result://complete?status=" + (snsIds.contains(snsId) ? "0" : "1")
                                + "&sns_id=" + encode(snsId) + "&call_back=" + encode(base + "/site/game/top"));
                    }
                    return;
                }
                case "/jsg/transfer/top/" + APP_ID:
                    page(ex, "Data transfer registration", "<p>Your id: " + p.getOrDefault("sns_id", cookie(ex, "sns_id")) + "</p>");
                    return;
                case "/jsg/rules/" + APP_ID:
                    page(ex, "Terms of service", "");
                    return;
                case "/jsg/privacy_policy/" + APP_ID:
                    page(ex, "Privacy policy", "");
                    return;
                case "/jsg/contact/" + APP_ID:
                    page(ex, "Contact", "");
                    return;
                case "/jsg/device_available/" + APP_ID:
                    page(ex, "Supported devices", "");
                    return;
                case "/jsg/commercial_transaction/" + APP_ID:
                    page(ex, "Commercial transactions", "");
                    return;
                case "/jsg/maintenance":
                    page(ex, "Maintenance", "<p>The game is under maintenance.</p>");
                    return;
                default:
                    send(ex, 404, "text/plain", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private static String issueSnsId() {
        String snsId = String.valueOf(++lastId);
        snsIds.add(snsId);
        return snsId;
    }

    private static Set<String> shown(String snsId) {
        return shownBanners.computeIfAbsent(snsId, k -> new HashSet<String>());
    }

    // Query and form body parameters (first value of each name wins).
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.putIfAbsent(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith(name + "=")) {
                    return c.trim().substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // A JSON object of string values from name, value pairs.
    private static void json(HttpExchange ex, String... nameValues) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < nameValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(nameValues[i])).append(':').append(quote(nameValues[i + 1]));
        }
        send(ex, 200, "application/json", sb.append('}').toString());
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
