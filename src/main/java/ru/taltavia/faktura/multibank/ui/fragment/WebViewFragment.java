/*
 * Shows either a URL or a raw HTML string in a WebView; the title resource also comes from the
 * arguments. Every setting lives in the arguments bundle. setClientWithPDFAndRedirect must be
 * called after newInstance and before the view is created, because onCreateView reads that flag
 * once. The flag chooses between a plain WebViewClient and one that hands PDF links to an external
 * viewer.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.DeepLinkWebViewClient;

public class WebViewFragment extends BaseFragment {

    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String IS_URL = "is_url";
    private static final String PDF_AND_REDIRECT = "pdf_redirect";

    public static WebViewFragment newInstance(String content, int titleRes, boolean isUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putInt(TITLE, titleRes);
        args.putBoolean(IS_URL, isUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public void setClientWithPDFAndRedirect(boolean withPdfAndRedirect) {
        // requireArguments throws on an instance that has no arguments, such as one not made by
        // newInstance.
        requireArguments().putBoolean(PDF_AND_REDIRECT, withPdfAndRedirect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        WebView webView = new WebView(inflater.getContext());
        // An unset flag reads as false, which gives the plain client.
        webView.setWebViewClient(args.getBoolean(PDF_AND_REDIRECT)
                ? new PdfAndRedirectClient()
                : new WebViewClient());
        String content = args.getString(CONTENT);
        if (args.getBoolean(IS_URL)) {
            webView.loadUrl(content);
        } else {
            // With no base URL, null content becomes an empty page, and the string is loaded as
            // UTF-8 HTML.
            webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        }
        return webView;
    }

    @Override
    public void setTitle() {
        setTitle(requireArguments().getInt(TITLE));
    }

    private static class PdfAndRedirectClient extends DeepLinkWebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The suffix check ignores case, so ".../Report.PDF" matches. Returning true stops the
            // WebView from loading the file after it is handed to ACTION_VIEW. Every other URL
            // goes to the deep-link client.
            if (url != null && url.toLowerCase().endsWith(".pdf")) {
                ActionUtils.actionView(view.getContext(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
