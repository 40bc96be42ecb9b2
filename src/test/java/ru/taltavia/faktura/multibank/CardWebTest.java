/*
 * Robolectric tests of adding a card through the bank's web page from the card-to-card form. They
 * also check that such a card is deleted after a transfer unless the transfer was saved as a
 * template. A test opens the form and picks the last spinner entry to open CardWebViewFragment. It
 * then plays the bank page's part itself: it posts the card number with the page's rnd value to
 * the local test server, takes the redirect Location, and feeds it to the WebView client as a
 * navigation. The server's addcard, accounts and templates data show what the app stored.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.TemplateSettingsControl;
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.IOUtils;
import ru.taltavia.faktura.multibank.util.PostInterceptJavascriptInterface;
import ru.taltavia.faktura.network.request.Request;

/** Issue 7: cards added on the bank's page, and the card-to-card transfer that deletes unsaved ones. */
@RunWith(RobolectricTestRunner.class)
public class CardWebTest extends ScreenTestBase {

    /**
     * Back URL sent with the card form. Navigating to it, with a card reference or with /close,
     * returns the page to the form.
     */
    private static final String BACK_URL = "https://android.bank.example";

    /** Card-to-card from the first screen: its form once the accounts are there. */
    private FormLayout openC2c() {
        ViewGroup entries = activity.findViewById(R.id.payment_entries);
        // Clicks every payment entry whose texts include the card_to_card string.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (TestSupport.texts(entries.getChildAt(i)).contains(activity.getString(R.string.card_to_card))) {
                entries.getChildAt(i).performClick();
            }
        }
        // The form's amount control is taken as the sign that the accounts have loaded.
        TestSupport.waitFor(() -> screen() instanceof C2cFragment && screen().getView() != null
                && ((FormLayout) screen().getView().findViewById(R.id.form)).getValidateControl("amount") != null);
        return screen().getView().findViewById(R.id.form);
    }

    /** Picks "add a card" in the form's accounts control: the add-card page shown over the form. */
    private CardWebViewFragment addCard(FormLayout form, String key) {
        Spinner spinner = find(form.getValidateControl(key), Spinner.class);
        // The last spinner item is the add-card entry, and selecting it opens the page.
        spinner.setSelection(spinner.getCount() - 1);
        TestSupport.waitFor(() -> screen() instanceof CardWebViewFragment && screen().getView() != null);
        return (CardWebViewFragment) screen();
    }

    private static WebView web(CardWebViewFragment page) {
        // The content view held in the page's ViewState is its WebView.
        return (WebView) ((ViewState) page.getViewState()).getContent();
    }

    private static String loaded(CardWebViewFragment page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** What the bank's page does: posts the card number; the back URL it is sent to. */
    private static String submit(CardWebViewFragment page, String pan) throws Exception {
        // Posts straight to the local test server, outside the WebView. Redirects are not
        // followed, so the 302 and its Location can be checked and returned.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8765/addcard/submit").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Sends the encoded card number, the rnd query value of the page's loaded URL, and the
            // encoded back URL.
            out.write(("pan=" + URLEncoder.encode(pan, "UTF-8") + "&rnd=" + Request.getParameterValueByName(loaded(page), "rnd")
                    + "&backurl=" + URLEncoder.encode(BACK_URL, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** The WebView navigates to url as the page sends it there. */
    private static void navigate(CardWebViewFragment page, String url) {
        // A true result from shouldOverrideUrlLoading means the client handled the URL itself
        // instead of letting the WebView load it.
        assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url));
    }

    private JSONArray savedCards() {
        return server.data("addcard").optJSONArray("cards");
    }

    @Test
    public void cardFromThePageIsSavedReturnedAndSelected() throws Exception {
        FormLayout form = openC2c();
        // Both selections are read before the page opens, to check later that only the chosen
        // control changed.
        String from = form.getValidateControl("from").getValue();
        String to = form.getValidateControl("to").getValue();

        // "/close" goes back with no card
        navigate(addCard(form, "from"), BACK_URL + "/close");
        TestSupport.waitFor(() -> screen() instanceof C2cFragment);
        assertEquals(from, form.getValidateControl("from").getValue());
        assertEquals(0, savedCards().length());

        CardWebViewFragment page = addCard(form, "from");
        // For a source card the save-card checkbox is visible and the page URL carries
        // writeOff=true.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.check_box_agree_save_card).getVisibility());
        assertTrue(loaded(page).contains("writeOff=true"));
        String back = submit(page, "4276 0011 2233 4455");
        // Example traced by the test: card 4276 0011 2233 4455 comes back as a cardRef plus
        // panmask 427600******4455, that is, the first six and last four digits.
        assertTrue(back, back.startsWith(BACK_URL + "?cardRef=") && back.endsWith("&panmask=427600******4455"));
        navigate(page, back);
        // Following the back URL stores one card on the server. Its id becomes the form's from
        // value while to stays as it was, and an add_card_success toast is shown.
        TestSupport.waitFor(() -> screen() instanceof C2cFragment && savedCards().length() == 1);
        String id = savedCards().getJSONObject(0).getString("id");
        TestSupport.waitFor(() -> id.equals(form.getValidateControl("from").getValue()));
        assertEquals(to, form.getValidateControl("to").getValue());
        assertEquals(activity.getString(R.string.add_card_success), ShadowToast.getTextOfLatestToast());
    }

    /** Adds the recipient's card with the save-card box left unchecked, then pays 1000 to it. */
    private String payToUnsavedCard(String templateName) throws Exception {
        FormLayout form = openC2c();
        CardWebViewFragment page = addCard(form, "to");
        // For the recipient control the checkbox is visible but starts unchecked, so the card is
        // added without keeping it.
        CheckboxControl box = page.getView().findViewById(R.id.check_box_agree_save_card);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        navigate(page, submit(page, "5469 0000 1111 2222"));
        TestSupport.waitFor(() -> screen() instanceof C2cFragment && savedCards().length() == 1);
        String id = savedCards().getJSONObject(0).getString("id");
        TestSupport.waitFor(() -> id.equals(form.getValidateControl("to").getValue()));

        find(form.getValidateControl("amount"), EditText.class).setText("1000");
        if (templateName != null) {
            // A non-null name makes the payment also create a template with that name.
            find(form, TemplateSettingsControl.class).setCreatedNewTemplate(templateName, null);
        }
        // The action button opens a confirmation dialog, and its positive button sends the payment
        // and leads to ConfirmedPaymentFragment.
        screen().getView().findViewById(R.id.btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment);
        return id;
    }

    @Test
    public void unsavedCardIsDeletedAfterTransfer() throws Exception {
        payToUnsavedCard(null);
        // The unsaved card is removed after the transfer. The server records the first operation
        // as 1030 for the 1000 entered.
        TestSupport.waitFor(() -> savedCards().length() == 0);
        assertEquals(1030.0, server.data("accounts").getJSONArray("operations").getJSONObject(0).getDouble("amount"), 0.001);
    }

    @Test
    public void unsavedCardStaysWhenTransferSavedAsTemplate() throws Exception {
        String id = payToUnsavedCard("Маме");
        // Waits 500 ms to give a deletion time to happen before checking that the card is still
        // stored.
        long later = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(id, savedCards().getJSONObject(0).getString("id"));
        // The new template is last in the server's list, with the entered name and the C2C form
        // type.
        JSONArray templates = server.data("templates").getJSONArray("templates");
        assertEquals("Маме", templates.getJSONObject(templates.length() - 1).getString("templateName"));
        assertEquals("C2C", templates.getJSONObject(templates.length() - 1).getString("orderFormType"));
    }

    /**
     * Sets SDK_INT to 19 and checks what GetPanWebViewClient does then. Intercepting the page URL
     * returns its HTML with the interception script. The form reported by that script is posted
     * and its redirect taken. A JSON endpoint gets an application/json response.
     */
    @Test
    public void preLollipopPathPostsCapturedFormFollowsRedirectAndDetectsJson() throws Exception {
        FormLayout form = openC2c();
        CardWebViewFragment page = addCard(form, "to");
        WebView web = web(page);
        String url = loaded(page);
        // The finally block sets SDK_INT back to 35 even if an assertion fails, so later tests see
        // that value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            // The client is built while SDK_INT is 19, as an inner object of the page fragment.
            CardWebViewFragment.GetPanWebViewClient client = page.new GetPanWebViewClient(web);
            WebResourceResponse html = client.shouldInterceptRequest(web, url);
            assertEquals("text/html", html.getMimeType());
            // The intercepted HTML is decoded with the encoding the response declares, then
            // checked for the customSubmit call and the form action.
            String body = new String(IOUtils.streamToByteArray(html.getData()), html.getEncoding());
            assertTrue(body.contains("interception.customSubmit") && body.contains("action=\"/addcard/submit\""));

            // the injected script reports the submitted form; the WebView then loads its action
            ((PostInterceptJavascriptInterface) shadowOf(web).getJavascriptInterface("interception")).customSubmit(
                    "[{\"name\":\"pan\",\"value\":\"2200 1234 5678 9010\"},{\"name\":\"rnd\",\"value\":\""
                            + Request.getParameterValueByName(url, "rnd") + "\"},{\"name\":\"backurl\",\"value\":\"" + BACK_URL + "\"}]");
            // posted, redirected to the back URL, which the fragment takes: the page stays as it was
            assertSame(html, client.shouldInterceptRequest(web, "http://localhost:8765/addcard/submit"));

            // A JSON endpoint's response is typed application/json.
            assertEquals("application/json", client.shouldInterceptRequest(web, "http://localhost:8765/json/products").getMimeType());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // With SDK_INT restored, the captured card is saved with mask 220012******9010 and
        // selected as the recipient.
        TestSupport.waitFor(() -> screen() instanceof C2cFragment && savedCards().length() == 1);
        assertEquals("220012******9010", savedCards().getJSONObject(0).getString("panMask"));
        String id = savedCards().getJSONObject(0).getString("id");
        TestSupport.waitFor(() -> id.equals(form.getValidateControl("to").getValue()));
    }
}
