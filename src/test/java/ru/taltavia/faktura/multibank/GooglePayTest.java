package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.ui.fragment.CardFragment;
import ru.taltavia.faktura.multibank.util.DeepLinkUtils;

/** Issue 9: Google Pay on the card screen against the device wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends ScreenTestBase {

    private View view(int id) {
        // Looks up a view in the current fragment; callers must already have waited for that view
        // to exist.
        return screen().getView().findViewById(id);
    }

    private String payState() {
        return ((TextView) view(R.id.card_pay_state)).getText().toString();
    }

    /** Opens the card and waits for its Google Pay state. */
    private void openCard(String account, String pan) {
        // The wait also needs a non-empty pay state, since the status is filled in after the card
        // screen appears.
        activity.doAction(DeepLinkUtils.getIntent("faktura://card?account=" + account + "&pan=" + pan));
        TestSupport.waitFor(() -> screen() instanceof CardFragment && screen().getView() != null
                && !payState().isEmpty());
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is no longer showing; otherwise its
        // message text.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Path in the stub data: accounts[account].limits[0].cards[card].
     */
    private JSONObject serverCard(int account, int card) throws Exception {
        return server.data("accounts").getJSONArray("accounts").getJSONObject(account)
                .getJSONArray("limits").getJSONObject(0).getJSONArray("cards").getJSONObject(card);
    }

    @Test
    public void cardWithoutTokensIsAddedToGooglePay() throws Exception {
        openCard("40817810000000000001", "1234");
        assertEquals(activity.getString(R.string.card_pay_can_add), payState());
        assertEquals(View.VISIBLE, view(R.id.card_pay_add).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.card_pay_promo).getVisibility());

        // wallet (created when missing), device id, the bank's data, push tokenization, result
        view(R.id.card_pay_add).performClick();
        TestSupport.waitFor(() -> payState().equals(activity.getString(R.string.card_pay_added)));
        assertEquals(activity.getString(R.string.add_to_android_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.card_pay_add).getVisibility());
        assertEquals(View.GONE, view(R.id.card_pay_promo).getVisibility());
        // The server stored the token "4-1234" on the first card, and no error dialog appeared.
        assertEquals("4-1234", serverCard(0, 0).getJSONArray("androidPayTokens").getString(0));
        assertNull(dialogText());

        // the card counts as tokenized for the wallet too
        Card card = new Card(serverCard(0, 0));
        // A Card built from the updated server JSON now counts as tokenized.
        assertTrue(AndroidPayApi.isTokenized(AndroidPayApi.getFullTokenStatus(card)));
        // a token the wallet does not hold leaves the card to be added
        Card other = new Card(serverCard(0, 1));
        assertTrue(AndroidPayApi.canTokenize(AndroidPayApi.getFullTokenStatus(other)));
    }

    @Test
    public void notEligibleCardIsUnavailableAndPromoStaysClosed() throws Exception {
        openCard("40817810000000000002", "9012");
        assertEquals(activity.getString(R.string.card_pay_unavailable), payState());
        assertEquals(View.GONE, view(R.id.card_pay_add).getVisibility());
        // The status helper agrees with the unavailable label for the second account's card.
        assertEquals(AndroidPayApi.TOKEN_STATE_UNAVAILABLE, AndroidPayApi.getFullTokenStatus(new Card(serverCard(1, 0))));

        openCard("40817810000000000001", "5678");
        assertEquals(View.VISIBLE, view(R.id.card_pay_promo).getVisibility());
        // Closing the promo on one card hides it for other cards too: isPromoVisible turns false,
        // and the next card opened shows its add button but no promo.
        view(R.id.card_pay_promo_close).performClick();
        assertEquals(View.GONE, view(R.id.card_pay_promo).getVisibility());
        assertFalse(AndroidPayApi.isPromoVisible());
        openCard("40817810000000000001", "1234");
        assertEquals(View.VISIBLE, view(R.id.card_pay_add).getVisibility());
        assertEquals(View.GONE, view(R.id.card_pay_promo).getVisibility());
    }

    @Test
    public void errorsShowTheDialogAndCancelShowsNothing() throws Exception {
        openCard("40817810000000000001", "5678");
        // the bank refuses the card's data
        serverCard(0, 1).put("canAddToAndroidPay", false);
        view(R.id.card_pay_add).performClick();
        TestSupport.waitFor(() -> dialogText() != null);
        assertEquals(activity.getString(R.string.add_to_android_pay_error), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // onActivityResult returns true for request code 1278 and false for 77. A cancelled result
        // shows nothing, while RESULT_FIRST_USER on 1278 shows the add error; idle() runs posted
        // work so a dialog would be shown before the check.
        assertTrue(AndroidPayApi.onActivityResult(activity, 1278, Activity.RESULT_CANCELED, null));
        shadowOf(activity.getMainLooper()).idle();
        assertNull(dialogText());
        assertFalse(AndroidPayApi.onActivityResult(activity, 77, Activity.RESULT_FIRST_USER, null));
        shadowOf(activity.getMainLooper()).idle();
        assertNull(dialogText());
        assertTrue(AndroidPayApi.onActivityResult(activity, 1278, Activity.RESULT_FIRST_USER, null));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.add_to_android_pay_error), dialogText());
    }
}
