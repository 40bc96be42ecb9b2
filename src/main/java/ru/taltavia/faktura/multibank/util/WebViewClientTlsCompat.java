/*
 * On devices below Android 5.0 (API 21), WebView page loads are fetched through HttpURLConnection
 * with a TLSv1.2 socket factory and returned as WebResourceResponse objects; on newer devices
 * shouldInterceptRequest returns null and the WebView loads pages itself. On those older devices
 * the constructor registers a JavaScript interface named "interception" that reports form
 * submissions and ajax calls through nextMessageIsFormRequest and nextMessageIsAjaxRequest, so the
 * next fetch is sent as a POST with those contents. HTML responses pass through enableIntercept so
 * the page keeps reporting. Subclasses claim URLs through actionWithUrl. The static postData and
 * socket factory are shared by all instances.
 */
package ru.taltavia.faktura.multibank.util;

import android.os.Build;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.squareup.mimecraft.FormEncoding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.network.TlsSocketFactory;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * На андроиде ниже 5.0 страницы загружаются через HttpURLConnection с явно заданной TLS-фабрикой сокетов.
 */
public abstract class WebViewClientTlsCompat extends DeepLinkWebViewClient {
    /**
     * Built by getTLSSocketFactory on the first HTTPS fetch and reused by every instance
     * afterwards.
     */
    private static SSLSocketFactory tlsSocketFactory;
    /**
     * Raw body set through setPostData. While it is set, every fetch is a POST; the next
     * getConnection call without captured form contents sends it as UTF-8 and clears it, so it
     * goes out once.
     */
    private static String postData;

    public static void setPostData(String postData) {
        WebViewClientTlsCompat.postData = postData;
    }

    /**
     * Filled by the JavaScript interface, read by the next fetch, and reset when a link navigation
     * starts or once a page has been fetched, so the contents apply to one page request and its
     * redirects.
     */
    private PostInterceptJavascriptInterface.FormRequestContents nextFormRequestContents;
    private PostInterceptJavascriptInterface.AjaxRequestContents nextAjaxRequestContents;
    /**
     * Stays null on API 21 and above; while null, HTML pages are not checked.
     */
    private HtmlAnalyzer analyzer;
    /**
     * Last response built in shouldInterceptRequest, returned again when actionWithUrl claims a
     * URL; null until a first page has been fetched.
     */
    private WebResourceResponse cacheResponse;

    public WebViewClientTlsCompat(WebView webView) {
        this(webView, null);
    }

    public WebViewClientTlsCompat(WebView webView, HtmlAnalyzer analyzer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.addJavascriptInterface(new PostInterceptJavascriptInterface(this), "interception");
            this.analyzer = analyzer;
        }
        // postData is static, so a body left by an earlier instance is dropped here.
        postData = null;
    }

    /**
     * The parent client decides first, and if it handles the URL the captured contents are kept.
     * Otherwise a link navigation is a plain GET, so captured contents are cleared before
     * actionWithUrl decides; true means the WebView does not load the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:66, shouldOverrideUrlLoading url =  " + url);

        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        FakturaLog.d("WebViewClientTlsCompat", "shouldOverrideUrlLoading: " + url);
        nextAjaxRequestContents = null;
        nextFormRequestContents = null;
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:72, shouldOverrideUrlLoading, going in next step...");
        return actionWithUrl(url);
    }

    /**
     * Only the URL is passed on; the request method is logged but not used.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:79, shouldOverrideUrlLoading url = " + request.getUrl().toString());
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:80, shouldOverrideUrlLoading metod = " + request.getMethod());

        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:101, shouldInterceptRequest, url = " + url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        FakturaLog.d("WebViewClientTlsCompat", "shouldInterceptRequest: " + url);
        // A claimed URL is not fetched; the cached previous response, possibly null, is returned
        // instead.
        if (actionWithUrl(url)) {
            Crashlytics.log("DROID-10448,WebViewClientTlsCompat:106, shouldInterceptRequest, step 1");
            return cacheResponse;
        }

        try {
            InputStream inputStream;
            HttpURLConnection connection = getConnection(url, nextFormRequestContents, nextAjaxRequestContents);
            int status = connection.getResponseCode();
            FakturaLog.d("WebViewClientTlsCompat", "Response code: " + status);
            // On 405 the fetch is repeated without captured form or ajax contents, which is a GET
            // unless postData is still set.
            if (status == HttpURLConnection.HTTP_BAD_METHOD) {
                connection = getConnection(url, null, null);
                status = connection.getResponseCode();
                FakturaLog.d("WebViewClientTlsCompat", "Response code after bad method: " + status);
            }
            while (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                String newUrl = connection.getHeaderField("Location");
                if (!URLUtil.isValidUrl(newUrl)) {
                    newUrl = new URL(new URL(url), newUrl).toString();
                }
                if (actionWithUrl(newUrl)) {
                    Crashlytics.log("DROID-10448,WebViewClientTlsCompat:126, shouldInterceptRequest, step 2, newUrl = " + newUrl);
                    return cacheResponse;
                }
                connection = getConnection(newUrl, nextFormRequestContents, nextAjaxRequestContents);
                status = connection.getResponseCode();
                FakturaLog.d("WebViewClientTlsCompat", "Response code after redirect: " + status);
            }
            // The captured form or ajax contents belong to this page; its images, scripts and
            // styles load as GET.
            nextFormRequestContents = null;
            nextAjaxRequestContents = null;
            // For a final status of 400 or more getInputStream throws, which ends in the catch
            // below with null.
            inputStream = connection.getInputStream();

            byte[] content = IOUtils.streamToByteArray(inputStream);
            // The charset of the content type; when it is absent, the platform default charset name is used.
            String encoding = connection.getContentType() != null && connection.getContentType().contains("charset=") ? connection.getContentType().replaceAll(".*charset=([^;]*).*", "$1").trim() : Charset.defaultCharset().displayName();
            // For "text/html; charset=windows-1251" the encoding above is "windows-1251" and the
            // MIME type "text/html"; without a content type the MIME type starts as null.
            String mimeType = connection.getContentType() != null ? connection.getContentType().split(";")[0] : null;
            // A body that parses fully as a JSON object or array is labelled application/json
            // whatever the header says.
            if (isJsonContent(content)) {
                mimeType = "application/json";
            } else {
                mimeType = StringUtils.defaultIfEmpty(mimeType, "text/html");
            }

            // The analyzer receives the bytes decoded with the platform default charset, while
            // enableIntercept gets the response encoding and its result is encoded back with it;
            // an unknown encoding name makes getBytes throw.
            if ("text/html".equals(mimeType)) {
                if (analyzer != null) {
                    analyzer.checkPage(new String(content));
                }
                content = PostInterceptJavascriptInterface.enableIntercept(content, encoding).getBytes(encoding);
            }
            cacheResponse = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(content));
            Crashlytics.log("DROID-10448,WebViewClientTlsCompat:147, shouldInterceptRequest, step 3, cacheResponse = " + cacheResponse.toString());
            return cacheResponse;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Crashlytics.log("DROID-10448,WebViewClientTlsCompat:152, shouldInterceptRequest, step 4, exception = " + e.getMessage());
            return null;
        }
    }

    /**
     * True means the subclass takes over the URL; it is asked on link navigation, before each
     * fetch and for each redirect target.
     */
    protected abstract boolean actionWithUrl(String url);

    /**
     * Sends POST when form contents, ajax contents or postData is present, otherwise GET; form
     * contents win over postData, which wins over ajax contents. The form JSON is an array of name
     * and value objects, e.g. [{"name":"a","value":"1"},{"name":"b","value":"2"}] becomes the
     * form-encoded body a=1&b=2; an entry that is not an object makes optJSONObject return null
     * and the call throws. The body is written and closed before return.
     */
    private static HttpURLConnection getConnection(String url, PostInterceptJavascriptInterface.FormRequestContents nextFormRequestContents, PostInterceptJavascriptInterface.AjaxRequestContents nextAjaxRequestContents) throws Exception {
        FakturaLog.d("WebViewClientTlsCompat", "getConnection: " + url);
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:160, getConnection, getConnection = " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:163, getConnection, setRequestMethod = " + (nextFormRequestContents == null && nextAjaxRequestContents == null && postData == null ? "GET" : "POST"));
        connection.setRequestMethod(nextFormRequestContents != null || nextAjaxRequestContents != null || postData != null ? "POST" : "GET");
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getTLSSocketFactory());
        }
        if (nextFormRequestContents != null || nextAjaxRequestContents != null || postData != null) {
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            if (nextFormRequestContents != null) {
                JSONArray values = new JSONArray(nextFormRequestContents.json);
                FormEncoding.Builder builder = new FormEncoding.Builder();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject object = values.optJSONObject(i);
                    builder.add(object.optString("name"), object.optString("value"));
                }
                builder.build().writeBodyTo(outputStream);
                FakturaLog.d("WebViewClientTlsCompat", "doPost: " + url);
                Crashlytics.log("DROID-10448,WebViewClientTlsCompat:183, getConnection, doPost = " + url);
            } else if (postData != null) {
                outputStream.write(postData.getBytes(StandardCharsets.UTF_8));
                postData = null;
                Crashlytics.log("DROID-10448,WebViewClientTlsCompat:187, getConnection, step 1");
            } else {
                outputStream.write(nextAjaxRequestContents.body.getBytes(StandardCharsets.UTF_8));
                Crashlytics.log("DROID-10448,WebViewClientTlsCompat:190, getConnection, step 2");
            }
            outputStream.close();
        }
        // We manage redirects manually so they shouldn't happen here
        connection.setInstanceFollowRedirects(false);
        Crashlytics.log("DROID-10448,WebViewClientTlsCompat:187, getConnection, step 3, we don't throws Exception");
        return connection;
    }

    /**
     * "{\"a\":1}" and "[1,2]" give true, "<html>" gives false. The bytes are decoded with the
     * platform default charset, and each failed parse is reported to Crashlytics.
     */
    private static boolean isJsonContent(byte[] bytes) {
        String string = new String(bytes);
        boolean result = true;
        try {
            new JSONObject(string);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Crashlytics.log("DROID-10448,WebViewClientTlsCompat:205, isJsonContent, step 1, JSONException = " + e.getMessage());
            try {
                new JSONArray(string);
            } catch (JSONException ee) {
                Crashlytics.logException(ee);
                Crashlytics.log("DROID-10448,WebViewClientTlsCompat:210, isJsonContent, step 2, JSONException = " + ee.getMessage());
                result = false;
            }
        }
        return result;
    }

    /**
     * Called through the JavaScript interface registered in the constructor; the stored contents
     * drive the next fetch.
     */
    public void nextMessageIsFormRequest(PostInterceptJavascriptInterface.FormRequestContents contents) {
        nextFormRequestContents = contents;
    }

    public void nextMessageIsAjaxRequest(PostInterceptJavascriptInterface.AjaxRequestContents contents) {
        nextAjaxRequestContents = contents;
    }

    /**
     * Creates a TLSv1.2 SSLContext with the default key and trust managers, selected by the null
     * arguments, wraps its factory in TlsSocketFactory once, and returns that same object on later
     * calls.
     */
    private static SSLSocketFactory getTLSSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        if (tlsSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            tlsSocketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
        }
        return tlsSocketFactory;
    }

    /**
     * This client calls only the single-argument checkPage.
     */
    public interface HtmlAnalyzer {

        void checkPage(String html, String url);

        void checkPage(String html);
    }
}
