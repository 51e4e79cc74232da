/*
 * Models one HTTP call: a base URL plus name/value parameters, run synchronously by execute, which
 * the task classes call on a background thread through BaseHttpRequestTask. The constructor splits
 * the resolved URL into its base part and seeds the parameter list from its query string, and
 * addParams appends more. Flags set before execute choose whether WebView cookies are sent and
 * whether the result is the body text or the redirect Location header. Failures come back as an
 * empty string, not as an exception.
 */
package com.renralia.joshige.makai.en.task;

import android.net.Uri;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpRequest {
    /**
     * Parameters keep insertion order and duplicates: the URL's own query parameters come first,
     * and a key added again is sent twice.
     */
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    private RequestMethod requestMethod;
    private String requestUrlLeftPartString;

    private boolean isResponseUrl = false;
    private Boolean isSetCookie = false;

    private CookieManager manager;
    private CookieStore store;

    /**
     * Declared before userAgent so that it is already set when the userAgent initializer calls
     * getUA.
     */
    private JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    private final String userAgent = mJoshigeCommonIf.getUA();

    public BaseHttpRequest(RequestMethod method, HttpRequestUrlType urlType, String requestUrlString) {
        String url = HttpRequestUrlType.getUrl(urlType, requestUrlString);

        requestMethod = method;
        requestUrlLeftPartString = getLeftPart(url);

        setDefaultParameter(url);
    }

    // パラメータの追加
    public void addParams(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    // リクエスト送信時に必要なパラメータを設定
    private void setDefaultParameter(String url) {
        Uri uri = Uri.parse(url);

        for (String key : getParameterNameSet(uri)) {
            // For a repeated key the name set holds it once and getQueryParameter returns the
            // first value, so a=1&a=2 keeps only a=1.
            String value   = uri.getQueryParameter(key);

            addParams(key, value);
        }
    }

    // クエリパラメータを除いた文字列の作成
    private String getLeftPart(String requestUrlString) {
        try {
            Uri baseURI = Uri.parse(requestUrlString);

            return new URL(baseURI.getScheme(), baseURI.getHost(), baseURI.getPort(), baseURI.getPath()).toString();
        } catch (Exception e) {}

        return Uri.parse(requestUrlString).toString();
    }

    // クエリパラメータの一覧を取得
    private Set<String> getParameterNameSet(Uri uri) {
        return uri.getQueryParameterNames();
    }

    // リクエストの実行
    public String execute() {
        HttpURLConnection connection = null;

        try {
            // cookie有効
            manager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            // httpURLConnection作成
            connection = prepare();

            //Cookie設定
            if (isSetCookie) {
                // Copies the WebView cookie string for the base URL, so this request carries the
                // same cookies as WebView pages on that URL.
                connection.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(requestUrlLeftPartString));
            }

            //POSTの場合のみ
            if (requestMethod.equals(RequestMethod.POST)) {
                connection.setDoOutput(true);
                String urlParameters = getParam();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

            }

            // 接続した状態にする
            connection.connect();

            if (isResponseUrl) {
                return getHttpRedirectParam(connection);
            } else {
                return getHttpSource(connection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception, so every failure yields an empty string.
        return "";
    }

    // Get リクエストを送るときの設定
    private String buildQueryString() {
        // POST or Get
        if (requestMethod.equals(RequestMethod.GET)) {
            // getParam always appends the timestamp, so even a GET with no parameters gets a query
            // string.
            return "?" + getParam();
        }
        return "";
    }

    // 接続の準備
    private HttpURLConnection prepare() throws Exception {
        final String queryParam = buildQueryString();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrlLeftPartString + queryParam);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod(requestMethod.getMethodName());
            connection.setRequestProperty("User-Agent", userAgent);
        } catch (Exception e) {
            // The half-built connection is closed before the exception is rethrown; execute then
            // catches it and returns an empty string.
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
        return connection;
    }

    // 接続先からのレスポンスを取得して返す
    private String getHttpSource(HttpURLConnection connection) throws Exception {
        String html = "";
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            // バッファを作成
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while (true) {
                // 1024バイトずつ読み込む
                byte[] array = new byte[1024];
                // 読み込んだデータのバイト数を取得
                int read = inputStream.read(array);
                // read returns -1 at end of stream. The bytes read so far are decoded together with
                // the character_code charset, so no character is split between chunks.
                if (read <= 0) {
                    break;
                }
                buffer.write(array, 0, read);
                html = buffer.toString(App.getInstance().getString(R.string.character_code));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A body cut off part way is no result.
            html = "";
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return html;
    }

    // リダイレクト先のURLを取得してくる
    private String getHttpRedirectParam(HttpURLConnection connection) throws Exception {
        String redirectUrl = "";
        // リダイレクトを追わずにリダイレクト先のURLを取ってくる
        try {
            connection.setInstanceFollowRedirects(false);
            redirectUrl = connection.getHeaderField("location");
        } catch (Exception e) {
        }
        // If the server sends no Location header, getHeaderField gives null and toString throws
        // NullPointerException, which execute turns into an empty string.
        return redirectUrl.toString();
    }

    // CookieManager
    public void setAddCookie() {
        isSetCookie = true;
    }

    /**
     * Needs manager, which execute creates, so calling this before execute throws
     * NullPointerException. It returns the cookies as name=value pairs joined by "; ", e.g. a=1;
     * b=2, or an empty string if there are none.
     */
    public String getCookie() {
        store = manager.getCookieStore();
        List<HttpCookie> cookies = store.getCookies();

        String text = "";
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                final HttpCookie cookie = cookies.get(i);

                if (text.equals("")) {
                    text = cookie.getName() + "=" + cookie.getValue();
                } else {
                    text = text + "; " + cookie.getName() + "=" + cookie.getValue();
                }
            }
        }
        return text;
    }

    // レスポンスヘッダーのURL部分を取得
    public void setResponseUrl() {
        isResponseUrl = true;
    }

    private String getParam() {
        // Adds the timestamp parameter to the shared list, then URL-encodes every parameter in the
        // character_code charset.
        params.add(new BasicNameValuePair(App.getInstance().getString(R.string.site_param_timestamp), mJoshigeCommonIf.getTimeStamp()));
        return URLEncodedUtils.format(params, App.getInstance().getString(R.string.character_code));
    }
}
