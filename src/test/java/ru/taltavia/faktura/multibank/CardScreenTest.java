package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import ru.taltavia.faktura.multibank.ui.fragment.AccountPropsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.BonusCategoriesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.CardFragment;
import ru.taltavia.faktura.multibank.ui.fragment.LoyaltyInfoFragment;
import ru.taltavia.faktura.multibank.util.DeepLinkUtils;

/** Issue 8: the card screen from a card link, the requisites and the bonus categories. */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest extends ScreenTestBase {

    /**
     * Account number used in every card link here. The tests expect cards 1234 and 5678 to belong
     * to it and 9012 to another account.
     */
    private static final String ACCOUNT = "40817810000000000001";

    /**
     * Sends the deep link through the activity and waits until a CardFragment has a view showing
     * either its content or its empty state. Both a found and a not-found card therefore return a
     * ready view.
     */
    private View openCard(String account, String pan) {
        activity.doAction(DeepLinkUtils.getIntent("faktura://card?account=" + account + "&pan=" + pan));
        TestSupport.waitFor(() -> screen() instanceof CardFragment && screen().getView() != null
                && (visible(R.id.content) || visible(R.id.empty)));
        return screen().getView();
    }

    /**
     * False when the view is missing, as well as when it is not VISIBLE.
     */
    private boolean visible(int id) {
        View view = screen().getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private List<String> texts() {
        return TestSupport.texts(screen().getView());
    }

    /**
     * Message text of the latest dialog, read from the standard android.R.id.message view. Returns
     * null when there is no dialog or it is no longer showing.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as a fragment change, before the
     * next assertion.
     */
    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Activation button of the child at that index. Returns null while the RecyclerView has fewer
     * children, and the waits below poll on that null.
     */
    private static View button(RecyclerView list, int position) {
        return list.getChildCount() > position ? list.getChildAt(position).findViewById(R.id.category_activate) : null;
    }

    @Test
    public void cardLinkFindsTheCardOfTheAccountOrSaysNone() {
        openCard(ACCOUNT, "1234");
        // The categories line may appear after the card content, so it is awaited separately.
        TestSupport.waitFor(() -> visible(R.id.card_categories));
        assertTrue(texts().toString(), texts().contains("Visa Classic •••• 1234"));
        // While no category is active, the card_categories format is filled with the
        // card_categories_none text.
        assertTrue(texts().contains(activity.getString(R.string.card_categories, activity.getString(R.string.card_categories_none))));
        assertTrue(visible(R.id.card_bonus));
        assertEquals(activity.getString(R.string.card_screen), activity.getTitle().toString());

        // no loyalty: no bonus categories
        openCard(ACCOUNT, "5678");
        // The 5678 card has no loyalty program, so its bonus button is hidden.
        assertTrue(texts().contains("Mastercard Gold •••• 5678"));
        assertFalse(visible(R.id.card_bonus));

        // 9012 is a card of the other account; 0000 is no card at all
        for (String pan : new String[]{"9012", "0000"}) {
            // For a card of another account, or no card at all, the content is hidden and the
            // empty view shows card_not_found.
            openCard(ACCOUNT, pan);
            assertFalse(visible(R.id.content));
            assertEquals(activity.getString(R.string.card_not_found),
                    ((TextView) screen().getView().findViewById(R.id.empty)).getText().toString());
        }
    }

    @Test
    public void requisitesShowRowsQrAndShare() throws Exception {
        // an account with no QR code shares its text at once
        server.data("accounts").getJSONArray("accounts").getJSONObject(0).remove("qrCode");
        openCard(ACCOUNT, "1234");
        click(R.id.card_props);
        assertTrue(screen() instanceof AccountPropsFragment);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Текущий счёт"));
        assertTrue(texts.contains(activity.getString(R.string.account_props_number) + ": " + ACCOUNT));
        assertTrue(texts.contains("Иванов Иван Иванович") && texts.contains("040349001")
                && texts.contains("30101810100000000001") && texts.contains("01.02.2019"));
        // Without a QR code the QR view is hidden, and sharing starts the chooser at once with
        // text only and no image stream.
        assertFalse(visible(R.id.qr));
        click(R.id.props_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ACCOUNT));
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));

        // with a QR code: the image is built, and sharing it needs the storage permission
        server.reset();
        openCard(ACCOUNT, "1234");
        click(R.id.card_props);
        ImageView qr = screen().getView().findViewById(R.id.qr);
        // The QR image appears after the screen opens, so the test waits for the drawable.
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap is as wide as the qr_size dimension in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.qr_size), bitmap.getWidth());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixels are decoded with ZXing and must give back exactly the qrCode string served
        // for the account.
        assertEquals(server.data("accounts").getJSONArray("accounts").getJSONObject(0).getString("qrCode"),
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        click(R.id.props_share);
        // Sharing an image first requests the storage permission instead of starting an activity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so the later null check proves that the denied result started nothing.
        shadowOf(activity).clearNextStartedActivities();
        // The result is delivered to the fragment directly. A denial shows the
        // need_permision_write_storage dialog and shares nothing.
        screen().onRequestPermissionsResult(122, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.need_permision_write_storage), dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a cancelled request answers with empty arrays: refused the same way
        ShadowDialog.reset();
        screen().onRequestPermissionsResult(122, new String[0], new int[0]);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.need_permision_write_storage), dialogText());

        // Once granted, the share starts at once and carries both the text and a content URI for
        // the image.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.props_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ACCOUNT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The URI's last path segment names a non-empty file in the app's files directory.
        assertTrue(new File(activity.getFilesDir(), image.getLastPathSegment()).length() > 0);
    }

    /**
     * Activates categories on the bonus list and checks several results: the button state, the
     * server data, the limit dialog, the program info page, and the card screen after going back.
     */
    @Test
    public void activatingCategoryUpdatesListServerAndCardScreen() throws Exception {
        openCard(ACCOUNT, "1234");
        TestSupport.waitFor(() -> visible(R.id.card_categories));
        click(R.id.card_bonus);
        assertTrue(screen() instanceof BonusCategoriesFragment);
        RecyclerView list = screen().getView().findViewById(R.id.recycler);
        // The test data has three categories, and the helper text shows while none is active.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertTrue(visible(R.id.helper_text));

        button(list, 1).performClick(); // "Такси"
        // After activation the row's button is disabled and reads bonus_category_active. The
        // button is looked up again on each poll because the list may rebind its rows.
        TestSupport.waitFor(() -> button(list, 1) != null && !button(list, 1).isEnabled());
        assertFalse(visible(R.id.helper_text));
        assertEquals(activity.getString(R.string.bonus_category_active), ((TextView) button(list, 1)).getText().toString());
        // The server's stored categories for card1 show the clicked one as active.
        JSONArray categories = server.data("cards").getJSONObject("loyalty").getJSONObject("card1").getJSONArray("categories");
        assertTrue(categories.getJSONObject(1).getBoolean("active"));

        // the second one still fits, the third is over the bank's limit of two
        button(list, 0).performClick();
        TestSupport.waitFor(() -> button(list, 0) != null && !button(list, 0).isEnabled());
        button(list, 2).performClick();
        // The third activation is refused with a dialog, and that category stays inactive on the
        // server.
        TestSupport.waitFor(() -> dialogText() != null);
        assertEquals("Можно выбрать не больше 2 категорий", dialogText());
        assertFalse(categories.getJSONObject(2).getBoolean("active"));
        ShadowDialog.getLatestDialog().dismiss();

        // the info page of the program
        shadowOf(activity).clickMenuItem(R.id.notifications_help);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(screen() instanceof LoyaltyInfoFragment);
        assertTrue(shadowOf((WebView) screen().getView()).getLastLoadedUrl().endsWith("loyaltyInfo?loyaltyId=7"));

        // Two back presses leave the info page and the category list, returning to the card
        // screen.
        activity.onBackPressed();
        activity.onBackPressed();
        // The card screen now lists both active categories in list order, joined by a comma and a
        // space.
        TestSupport.waitFor(() -> screen() instanceof CardFragment && screen().getView() != null
                && texts().contains(activity.getString(R.string.card_categories, "Кафе и рестораны, Такси")));
    }
}
