/*
 * Lets the user enter a card on a web page and then hands the resulting card back to whichever
 * screens asked for it. The page is loaded from the AddCardImpl URL, with a random value and a
 * fixed return address appended. The web view client intercepts navigation to that return address.
 * A close path just goes back. Otherwise the card is either registered through
 * AddOtherCardRequest, whose listener returns the server's card, or built locally from the return
 * URL. The card is then delivered to every ReturnCardHost fragment in the activity, and the
 * activity goes back. An optional save checkbox marks unsaved cards for deletion in an
 * activity-scoped view model. All logged URLs are stripped of query and fragment by withoutQuery.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AddOtherCardRequest;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.CardForInnerTransfer;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.WebViewClientTlsCompat;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

public class CardWebViewFragment extends DataDroidFragment {

    /**
     * Serves two purposes: it is the argument key under which the AddCardImpl is stored, and it is
     * the return address the page navigates to when it finishes.
     */
    private static final String BACK_URL = "https://android.bank.example";
    private static final String CLOSE_POSTFIX = "/close";
    /**
     * This request code means no caller asked for a specific result code. With it, a success toast
     * is shown after a card is added.
     */
    private static final int CODE_FOR_SHOW_MESSAGE = Integer.MAX_VALUE;
    private WebView webView;
    private ViewState viewState;
    /**
     * Generated once per view creation and sent both in the page URL and with the resulting card
     * or request, which ties the result to this page load.
     */
    private String rnd;
    private AddCardImpl impl;
    private CardWebViewModel viewModel;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private static final String SHOW_CHECK_BOX = "showCheckBox";
    private boolean isShowCheckboxSaveCard = false;
    private CheckboxControl agree_save_card;

    public interface AddCardImpl extends Parcelable {
        boolean isWriteOff();

        boolean isInner();

        boolean allowSaveAddedCard();

        String getFullUrl();
    }

    public interface ReturnCardHost {
        void addOtherCard(B2PCard card, int requestCode);
    }

    public static Fragment newInstance(AddCardImpl impl) {
        Crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, imp = " + withoutQuery(impl.getFullUrl()));
        return newInstance(impl, CODE_FOR_SHOW_MESSAGE);
    }

    public static Fragment newInstance(AddCardImpl impl, int reqCode) {
        Crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, imp = " + withoutQuery(impl.getFullUrl()));
        Crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, reqCode = " + reqCode);
        Fragment fragment = new CardWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BACK_URL, impl);
        fragment.setArguments(bundle);
        // Only the request code is stored here, since the target is null. AddMpiCardListener reads
        // it back with getTargetRequestCode.
        fragment.setTargetFragment(null, reqCode);
        return fragment;
    }

    public static Fragment newInstance(AddCardImpl impl, int reqCode, boolean isShowCheckbox) {
        Fragment fragment = newInstance(impl, reqCode);
        Bundle bundle = fragment.getArguments();
        // The bundle comes from the overload above, which always sets arguments, so it is not null
        // here.
        bundle.putBoolean(SHOW_CHECK_BOX, isShowCheckbox);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        impl = arg == null ? null : arg.getParcelable(BACK_URL);
        // Without an AddCardImpl there is nothing to load, so the screen closes itself and returns
        // no view.
        if (impl == null) {
            onBackPressed();
            return null;
        }

        isShowCheckboxSaveCard = arg.getBoolean(SHOW_CHECK_BOX, false);

        layoutListener = AndroidBug5497Workaround.createLayoutListener(getActivity());

        // The random value is created before the URL is built because it is embedded in it.
        rnd = NumberUtils.getRndSecureNumber();

        View view = inflater.inflate(R.layout.fragment_card_webview, container, false);
        viewState = new ViewState(view, savedInstanceState, false);
        webView = (WebView) viewState.getContent();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GetPanWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient());
        // The name given here must match the object used by the script injected in onPageFinished.
        webView.addJavascriptInterface(new HtmlAnalyzer(), "HtmlAnalyzer");

        // The parameters are appended with '&', so getFullUrl is expected to already contain a
        // query string.
        String url = impl.getFullUrl() + "&rnd=" + rnd + "&backurl=" + BACK_URL;
        webView.loadUrl(url);
        FakturaLog.i("FakturaWebView", "load url: " + withoutQuery(url));

        if (isShowCheckboxSaveCard) {
            agree_save_card = view.findViewById(R.id.check_box_agree_save_card);
            // The checkbox starts unchecked, so unless the user ticks it, the added card is marked
            // as not to be saved.
            agree_save_card.setChecked(false);
            agree_save_card.setVisibility(View.VISIBLE);
        }

        Crashlytics.log("DROID-10448,CardWebViewFragment:118, load url =  " + withoutQuery(url));

        return view;
    }

    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        int hash = url.indexOf('#');
        // Cuts at whichever of '?' or '#' comes first. For example, "a/b?x=1#y" gives query 3 and
        // hash 8, so end is 3 and the result is "a/b". For "a#f", query is -1, so end is the hash
        // position 1 and the result is "a". With neither character, the whole URL is returned.
        int end = query < 0 ? hash : (hash < 0 ? query : Math.min(query, hash));
        return end < 0 ? url : url.substring(0, end);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the deletion list and last selected card are shared with
        // other fragments of the same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(CardWebViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener that onCreateView installed.
        AndroidBug5497Workaround.removeLayoutObserver(getActivity(), layoutListener);
    }

    @Override
    public void setTitle() {
        // A write-off card is the payer's card. Otherwise the title names the card as the
        // recipient.
        setTitle(impl.isWriteOff() ? R.string.payer_card : R.string.card_recipient);
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    private void addCardRequest(String params) {
        Crashlytics.log("DROID-10448, CardWebViewFragment, addCardRequest, params = " + withoutQuery(params));
        viewState.setProgressAdd();
        // The params value is the full return URL that the page navigated to. The server response
        // is handled by AddMpiCardListener.
        Request request = new AddOtherCardRequest(params, rnd, impl.isWriteOff())
                .addListener(new AddMpiCardListener(this));
        requestList.add(request);
        requestManager.execute(request);
    }

    private B2PCard generateInnerCard(String panMask, String params) {
        Crashlytics.log("DROID-10448,CardWebViewFragment, generateInnerCard, params = " + withoutQuery(params));
        // Builds the card locally from the return URL without contacting the server.
        return new CardForInnerTransfer(panMask, params, rnd, impl.isInner());
    }

    private void addOtherCardAndReturn(B2PCard card, int requestCode) {
        // The success toast appears only for the default request code, and only for a non-null
        // card that is not limited to inner transfers.
        if (requestCode == CODE_FOR_SHOW_MESSAGE && card != null && !card.cardForOnlyInnerTransfer()) {
            UiUtils.showRequiredToast(getContext(), R.string.add_card_success, Toast.LENGTH_LONG);
            Crashlytics.log("DROID-10448, CardWebViewFragment, addOtherCardAndReturn, still they added a card... ");
        }
        if (isShowCheckboxSaveCard) {
            // Passes the inverse of the checkbox, so an unchecked box puts the card on the
            // deletion list.
            notSaveCard(card, !agree_save_card.isChecked());
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Every ReturnCardHost currently in the fragment manager receives the card, not only
            // the one that opened this screen.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReturnCardHost) {
                    Crashlytics.log("DROID-10448,CardWebViewFragment, addOtherCardAndReturn, fragment instanceof ReturnCardHost == true");
                    ReturnCardHost returner = (ReturnCardHost) fragment;
                    returner.addOtherCard(card, requestCode);
                }
            }
            Crashlytics.log("DROID-10448,CardWebViewFragment, addOtherCardAndReturn, addOtherCardAndReturn, go away");
            // Leaves this screen after delivery. If the fragment is detached and has no activity,
            // nothing is delivered.
            activity.onBackPressed();
        }
    }

    // Если карту не нужно сохранять, помечаем её на удаление.
    private void notSaveCard(B2PCard card, boolean isNotSaveCard) {
        if (isNotSaveCard && card != null) {
            viewModel.getCardListForDeleting().add(card);
            // The card is also recorded as the last selected card in the shared view model.
            viewModel.setLastSelectedCard(card);
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView(Analytics.SCREEN_PAYER_CARD, null);
    }

    /**
     * Для обнаружения истечения сессии
     */
    @Override
    public void onPause() {
        super.onPause();
        findStringInWebView();
    }

    private void findStringInWebView() {
        // evaluateJavascript exists only from KitKat, so on older devices no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("(function() { " +
                    "return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); " +
                    "})();", html -> {
                // The callback receives the page markup as a string. If it contains the fixed
                // marker phrase, a non-fatal exception is logged.
                if (html.contains("Время сессии")) {
                    Crashlytics.logException(new Exception("DROID-10448, Время сессииии истекло"));
                }
            });
        }
    }

    public class GetPanWebViewClient extends WebViewClientTlsCompat {
        public GetPanWebViewClient(WebView view) {
            super(view);
        }

        @Override
        protected boolean actionWithUrl(String url) {
            Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, url = " + withoutQuery(url));
            // Only navigation to the return address is handled here. Returning true consumes it so
            // the web view never loads that address, and false lets any other page load normally.
            if (url.startsWith(BACK_URL)) {
                Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, actionWithUrl,this is url - start with BACK_URL...");
                // The work is posted to the container's handler, so it runs on the UI thread after
                // this callback has returned.
                viewState.getContainer().post(() -> {
                    if (url.endsWith(CLOSE_POSTFIX)) {
                        Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, url.endsWith(CLOSE_POSTFIX) == true");
                        onBackPressed();

                    } else {

                        // On this build flavor, the result is also reported as a non-fatal
                        // exception.
                        if (FakturaApp.isKubank()) {
                            Crashlytics.logException(new Exception("DROID-10448, actionWithUrl, Пример банк - карта успешно добавленная!"));
                        }


                        if (impl.allowSaveAddedCard()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // Below Lollipop, the web content is hidden while the card is
                                // registered on the server.
                                viewState.getContent().setAlpha(0f);
                                Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, android low then LOLIPOP");
                            }
                            Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, impl.allowSaveAddedCard() == true");
                            addCardRequest(url);
                        } else {
                            Crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, impl.allowSaveAddedCard() == false");
                            // The masked card number is read from the return URL's panmask
                            // parameter.
                            String panmask = Request.getParameterValueByName(url, "panmask");
                            // Locally built cards are always returned with RESULT_OK as the
                            // request code, regardless of the code stored at creation.
                            addOtherCardAndReturn(generateInnerCard(panmask, url), Activity.RESULT_OK);
                        }
                    }
                });
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Crashlytics.log("DROID-10448, CardWebViewFragment, onPageStarted, url = " + withoutQuery(url));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Crashlytics.log("DROID-10448, CardWebViewFragment, onPageFinished, url = " + withoutQuery(url));
            // Injects a script that passes the page's markup to HtmlAnalyzer.checkHtml, which logs
            // only its length.
            webView.loadUrl("javascript:HtmlAnalyzer.checkHtml(document.getElementsByTagName('html')[0].innerHTML);");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The error code and description getters need API 23, so older devices log nothing
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Crashlytics.log("DROID-10448, CardWebViewFragment, onReceivedError, error = " + error.getErrorCode());
                Crashlytics.log("DROID-10448, CardWebViewFragment, onReceivedError, error = " + error.getDescription());
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Crashlytics.log("DROID-10448, CardWebViewFragment, shouldInterceptRequest, url = " + withoutQuery(url));
            // Only logs the URL without its query. Loading behaviour is left to the base class.
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Логирует размер HTML загруженной страницы.
     */
    protected class HtmlAnalyzer {
        @JavascriptInterface
        public void checkHtml(String html) {
            // The platform calls JavascriptInterface methods on a background thread. This one only
            // writes to the log. A null page counts as length 0.
            Crashlytics.log("DROID-10448, CardWebViewFragment, checkHtm, html length = "
                    + (html == null ? 0 : html.length()));
        }
    }

    private static class AddMpiCardListener extends OverContentRequestListener<CardWebViewFragment> {
        AddMpiCardListener(CardWebViewFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The server's card is read from the response bundle and returned with the request
            // code given at creation.
            B2PCard card = bundle.getParcelable("json/addCard");
            fragment.addOtherCardAndReturn(card, fragment.getTargetRequestCode());
        }
    }
}
