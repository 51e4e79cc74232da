/*
 * Checks the rules behind the app's jobs: how DisplayHelper fits a 9:16 area into the screen, how
 * BaseHttpRequest sends requests and reads their answers, how stored recovery data maps to
 * ConfirmResult, and which codes JsgChargeHelper returns. Before each test, a loopback HttpServer
 * is started and the environment helper's siteUrl is pointed at it. Every request the server
 * handles overwrites the four request fields, so each assertion reads only the latest call. After
 * each test, the saved siteUrl is put back before the server stops.
 */
package com.renralia.joshige.makai.en;

import android.app.Activity;

import com.renralia.joshige.makai.en.task.BaseHttpRequest;
import com.renralia.joshige.makai.en.task.HttpRequestUrlType;
import com.renralia.joshige.makai.en.task.RequestMethod;
import com.renralia.joshige.makai.en.util.ConfirmResult;
import com.renralia.joshige.makai.en.util.DisplayHelper;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: screen fit, HTTP request forms, recovery status, charge codes. */
public class RulesTest extends AppTestCase {

    // What the last request to the test's own server carried.
    private String method;
    /**
     * This is the raw query, so '+' and percent escapes are kept. It is null when the URL has no
     * query, as the POST case expects.
     */
    private String query;
    /**
     * The body is decoded as UTF-8. It is the empty string when nothing was sent, as for a GET.
     */
    private String body;
    /**
     * Only the first Cookie header is kept. It is null when no Cookie header came.
     */
    private String cookie;
    private HttpServer server;
    /**
     * This holds the environment helper's own siteUrl, saved so that stopEchoServer can restore it
     * and later tests do not reach a stopped port.
     */
    private String siteUrl;
    /** Three-byte characters across several 1024-byte reads. */
    private static final String LONG = new String(new char[1200]).replace('\0', '\u9b54');

    @Before
    public void startEchoServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at "/" takes every path; the path's suffix chooses the answer.
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            cookie = ex.getRequestHeaders().getFirst("Cookie");
            String path = ex.getRequestURI().getPath();
            // "/moved" answers 302 with a Location header and no body, since -1 means no response
            // body. The test only compares the header's text.
            if (path.endsWith("/moved")) {
                ex.getResponseHeaders().set("Location", "http://localhost:18080/site/agreement/done?version=3");
                ex.sendResponseHeaders(302, -1);
            } else {
                // The length must be in bytes, not chars: with LONG, the body is 3600 bytes of
                // characters plus the JSON wrapper.
                byte[] answer = ("{\"result\":\"" + (path.endsWith("/long") ? LONG : "1") + "\"}").getBytes(StandardCharsets.UTF_8);
                // "/missing" sends the same JSON, but with status 404, so only the status can make
                // the request fail.
                ex.sendResponseHeaders(path.endsWith("/missing") ? 404 : 200, answer.length);
                ex.getResponseBody().write(answer);
            }
            // Closing ends the exchange, so the client's read finishes.
            ex.close();
        });
        server.start();
        // siteUrl is read before the reflective overwrite below; in the other order, the server's
        // URL would be the one restored.
        siteUrl = App.getEnvironmentHelper().getSiteUrl();
        ReflectionHelpers.setField(App.getEnvironmentHelper(), "siteUrl",
                "http://localhost:" + server.getAddress().getPort() + "/site");
    }

    @After
    public void stopEchoServer() {
        ReflectionHelpers.setField(App.getEnvironmentHelper(), "siteUrl", siteUrl);
        server.stop(0);
    }

    @Test
    public void displayFitsA9to16AreaWithBottomOrSideMargins() {
        // At mdpi, 1 dp is 1 px. For a width of 360, 9:16 gives a height of 640, which fits the
        // height, so the area is width-bound and the spare height is split in two. With a display
        // height of 800, each blank would be 80.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-mdpi");
        DisplayHelper tall = new DisplayHelper(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(360f, tall.getAppScreenWidth(), 0.01f);
        assertEquals(640f, tall.getAppScreenHeight(), 0.01f);
        assertEquals((tall.getDisplayHeight() - 640f) / 2, tall.getBottomBlank(), 0.01f);
        assertEquals(0f, tall.getSideBlank(), 0.01f);

        // For a height of 800, 9/16 gives a width of 450, which is less than 600, so the area is
        // height-bound. Each side blank is then (600 − 450) / 2 = 75.
        RuntimeEnvironment.setQualifiers("w600dp-h800dp-mdpi");
        DisplayHelper wide = new DisplayHelper(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(wide.getDisplayHeight(), wide.getAppScreenHeight(), 0.01f);
        assertEquals(wide.getDisplayHeight() * 9 / 16, wide.getAppScreenWidth(), 0.01f);
        assertEquals((600f - wide.getAppScreenWidth()) / 2, wide.getSideBlank(), 0.01f);
        assertEquals(0f, wide.getBottomBlank(), 0.01f);
    }

    @Test
    public void getSendsTheParamsInTheQueryAndPostInTheBodyWithTheTimestampLast() {
        // The path already has a=1; added params follow it, and the timestamp comes last.
        BaseHttpRequest get = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, "/echo?a=1");
        get.addParams("b", "x y");
        assertEquals("{\"result\":\"1\"}", get.execute());
        assertEquals("GET", method);
        // The space in "x y" is form-encoded as '+'.
        assertTrue(query, query.matches("a=1&b=x\\+y&timestamp=\\d+"));
        assertEquals("", body);

        String url = App.getEnvironmentHelper().getSiteUrl() + "/echo";
        // The cookie is stored for the echo URL; setAddCookie makes the POST send it.
        android.webkit.CookieManager.getInstance().setCookie(url, "sns_id=7");
        BaseHttpRequest post = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.SITE, "/echo?a=1");
        post.addParams("b", "x y");
        post.setAddCookie();
        assertEquals("{\"result\":\"1\"}", post.execute());
        assertEquals("POST", method);
        // For POST, every param, including the path's a=1, moves from the URL to the body, so no
        // query remains.
        assertNull(query);
        assertTrue(body, body.matches("a=1&b=x\\+y&timestamp=\\d+"));
        assertEquals("sns_id=7", cookie);

        // The long answer must come back whole, with no character broken at a read boundary.
        assertEquals("{\"result\":\"" + LONG + "\"}", new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, "/long").execute());
    }

    @Test
    public void locationModeGivesTheRedirectTargetAndFailuresGiveEmpty() {
        BaseHttpRequest moved = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, "/moved");
        // setResponseUrl makes execute return the Location header's value instead of the body.
        moved.setResponseUrl();
        assertEquals("http://localhost:18080/site/agreement/done?version=3", moved.execute());

        BaseHttpRequest noLocation = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, "/echo");
        noLocation.setResponseUrl();
        // A 200 answer with no Location, and a 404 answer, both give "".
        assertEquals("", noLocation.execute());
        assertEquals("", new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.SITE, "/missing").execute());
    }

    @Test
    public void confirmStatusMapsToRecoveryNoDataOrError() {
        // "2" and the empty status both map to ERROR; only "0" and "1" have their own results.
        String[] statuses = {"0", "1", "2", ""};
        ConfirmResult[] results = {ConfirmResult.RECOVERY, ConfirmResult.NODATA, ConfirmResult.ERROR, ConfirmResult.ERROR};
        for (int i = 0; i < statuses.length; i++) {
            // A new helper is used each turn, so no earlier status carries over; getResult reads
            // what saveRecoveryData stored.
            JsgCommonHelper helper = new JsgCommonHelper(app());
            helper.setConfirmStatus(statuses[i]);
            Preference.saveRecoveryData(helper);
            assertEquals("confirm_status " + statuses[i], results[i], ConfirmResult.getResult());
        }
    }

    @Test
    public void chargeNoticeCodes() {
        JsgChargeHelper charge = chargeHelper();
        // Empty text gives 3. Text that is not JSON, or JSON with a status of "1", gives 2. A
        // status of "0" gives 1.
        assertEquals(3, charge.chargeNotice(""));
        assertEquals(2, charge.chargeNotice("<html>error</html>"));
        assertEquals(2, charge.chargeNotice("{\"status\":\"1\"}"));
        assertEquals(1, charge.chargeNotice("{\"status\":\"0\"}"));
        // After the successful notice above, loadData is expected to set action 4.
        charge.loadData();
        assertEquals(4, charge.getAction());
    }

    @Test
    public void handlingJsgUrlCodes() {
        JsgChargeHelper charge = chargeHelper();
        String shop = "http://localhost:18080/site/shop";
        // A shop URL with no charge parameters gives 0.
        assertEquals(0, charge.handlingJsgUrl(shop + "?page=2"));

        // call_back is percent-encoded; getSiteCallBackUrl is expected to return it decoded, equal
        // to shop.
        String start = "http://localhost:18080/jsg/charge/start?product_id=makai_en_item_02&charge_info_id=55&call_back="
                + "http%3A%2F%2Flocalhost%3A18080%2Fsite%2Fshop";
        assertEquals(1, charge.handlingJsgUrl(start));
        assertEquals(1, charge.getAction());
        assertEquals("makai_en_item_02", charge.getProductId());
        assertEquals(shop, charge.getSiteCallBackUrl());
        // The same request again, while its flow is unfinished, asks to resume.
        assertEquals(3, charge.handlingJsgUrl(start));

        // A paymentStatus other than 0 gives 2, with error status 1.
        assertEquals(2, charge.handlingJsgUrl(shop + "?paymentStatus=9&charge_info_id=55&payment_id=p1"));
        assertEquals(1, charge.getErrorStatus());
        // paymentStatus=0 gives 1, sets action 3 and keeps this URL's payment_id, p2.
        assertEquals(1, charge.handlingJsgUrl(shop + "?paymentStatus=0&charge_info_id=55&payment_id=p2"));
        assertEquals(3, charge.getAction());
        assertEquals("p2", charge.getResponsePaymentId());
    }

    private static JsgChargeHelper chargeHelper() {
        // The activity is built without running its lifecycle.
        return new JsgChargeHelper(Robolectric.buildActivity(Activity.class).get(), "makai_en", "", "");
    }
}
