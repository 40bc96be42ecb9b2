/*
 * Lets a WebView report the bodies of requests that page scripts send. enableIntercept injects a
 * script into the HTML that hooks XMLHttpRequest sends and form submits. The script passes each
 * body or form's fields to a JavaScript object named "interception", whose methods hand them to
 * the client before the request goes out. This object must be added to the WebView under that name
 * with addJavascriptInterface for the calls to arrive.
 */
package ru.taltavia.faktura.multibank.util;

import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;

public class PostInterceptJavascriptInterface {

    /**
     * Form fields that have a name are sent as a JSON array of name/value objects. The submit
     * listener runs in the capture phase, so it fires before page handlers. A missing XHR body is
     * sent as ''.
     */
    private static final String SCRIPT = "<script>(function(){"
            + "var send=XMLHttpRequest.prototype.send;"
            + "XMLHttpRequest.prototype.send=function(b){interception.customAjax(b||'');send.call(this,b);};"
            + "document.addEventListener('submit',function(e){var f=e.target,v=[];"
            + "for(var i=0;i<f.elements.length;i++){var el=f.elements[i];"
            + "if(el.name){v.push({name:el.name,value:el.value});}}"
            + "interception.customSubmit(JSON.stringify(v));},true);"
            + "})();</script>";

    private final WebViewClientTlsCompat client;

    public PostInterceptJavascriptInterface(WebViewClientTlsCompat client) {
        this.client = client;
    }

    public static String enableIntercept(byte[] html, String charset) throws UnsupportedEncodingException {
        String page = new String(html, charset);
        // Inserts the script right after the first literal "<head>" in any letter case. A head tag
        // with attributes does not match, and then the script goes at position 0.
        int head = page.toLowerCase().indexOf("<head>");
        int at = head < 0 ? 0 : head + "<head>".length();
        return page.substring(0, at) + SCRIPT + page.substring(at);
    }

    @JavascriptInterface
    public void customAjax(String body) {
        client.nextMessageIsAjaxRequest(new AjaxRequestContents(body));
    }

    @JavascriptInterface
    public void customSubmit(String json) {
        client.nextMessageIsFormRequest(new FormRequestContents(json));
    }

    public static class FormRequestContents {
        final String json;

        FormRequestContents(String json) {
            this.json = json;
        }
    }

    public static class AjaxRequestContents {
        final String body;

        AjaxRequestContents(String body) {
            this.body = body;
        }
    }
}
