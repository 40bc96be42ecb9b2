/*
 * Intercepts WebView navigation so that links DeepLinkUtils recognizes are handed to MainActivity
 * as intents instead of being loaded in the page, and logs every decision to Crashlytics. The
 * request-based callback turns its URL into a string and calls the string-based one, so both
 * callbacks follow the same rule.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;

import ru.taltavia.faktura.multibank.ui.activity.MainActivity;

public class DeepLinkWebViewClient extends WebViewClient {

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // При возвращении true загрузка контента из ссылки будет отменена
        if (DeepLinkUtils.isFakturaLink(view.getContext(), url)) {
            // Finds the hosting activity from the WebView context. Only a MainActivity can run the
            // action; otherwise the link falls through and loads normally.
            Activity activity = UiUtils.getActivity(view.getContext());
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).doAction(DeepLinkUtils.getIntent(url));
                Crashlytics.log("DROID-10448, DeepLinkWebViewClient:25, shouldOverrideUrlLoading, this is deep link), url = " + url);
                return true;
            }
        }
        Crashlytics.log("DROID-10448, DeepLinkWebViewClient:29, shouldOverrideUrlLoading, this is not deep link), url = " + url);
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Crashlytics.log("DROID-10448, DeepLinkWebViewClient:36, shouldOverrideUrlLoading, this is super metod, url = " + request.getUrl().toString());
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

}
