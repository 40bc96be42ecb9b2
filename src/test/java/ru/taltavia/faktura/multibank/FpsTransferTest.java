/*
 * Drives a fast-payment transfer to an organization end to end against the stub server. The tests
 * open the form from the first screen, pay, and confirm with the one-time code the server keeps in
 * its "fps" pending entry. They then compare the account balance and the operations list. Helpers
 * here find the form, type into nested edit texts and wait for the code dialog, which is looked up
 * by ConfirmDialog.TAG. The cases are the right code, a wrong code followed by a new one, a form
 * rebuilt after the server changes its commission, a confirmation without a code, and a cancel.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.taltavia.faktura.multibank.api.datadroid.request.FpsTransferOrgRequest;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.ui.dialog.ConfirmDialog;
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.ui.fragment.fps_organization_fragment.FpsTransferOrganizationFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.stubserver.AccountsApi;

/** Issue 6: transfer to an organization by the fast payment system, confirmed by a one-time code. */
@RunWith(RobolectricTestRunner.class)
public class FpsTransferTest extends ScreenTestBase {

    /**
     * The debit account that the form preselects and whose server balance the tests compare.
     */
    private static final String ACCOUNT = "40817810000000000001";

    /** Opens the transfer from the first screen's entry and waits for its form. */
    private FormLayout openTransfer() {
        // Scans the first screen's entries and clicks each one whose texts include the transfer
        // label.
        ViewGroup entries = activity.findViewById(R.id.payment_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (TestSupport.texts(entries.getChildAt(i)).contains(activity.getString(R.string.transfer_to_organization))) {
                entries.getChildAt(i).performClick();
            }
        }
        // The form counts as ready only once its "from" control exists, that is, once the server's
        // form params have been built into views.
        TestSupport.waitFor(() -> screen() instanceof FpsTransferOrganizationFragment && screen().getView() != null
                && form().getValidateControl("from") != null);
        return form();
    }

    private FormLayout form() {
        return screen().getView().findViewById(R.id.form);
    }

    /**
     * Depth-first search that returns the first EditText at or under the view, or null if there is
     * none; form controls and dialogs wrap their input in layouts.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Read straight from the server data, so the value changes only when the server applies a
     * debit; optDouble gives NaN if the field is absent.
     */
    private double balance() {
        return AccountsApi.findAccount(server, ACCOUNT).optDouble("balance");
    }

    /** Types the amount, pays, confirms, and waits for the server's one-time code dialog. */
    private ConfirmDialog pay(String amount) {
        // Types the amount, presses the action button, then accepts the confirmation alert that
        // appears before the request is sent.
        edit(form().getValidateControl("amount")).setText(amount);
        screen().getView().findViewById(R.id.btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirmDialog(null);
    }

    /** The shown one-time code dialog, other than the given one. */
    private ConfirmDialog confirmDialog(ConfirmDialog other) {
        // Waits for a built ConfirmDialog under the tag that is not the given one. Passing the old
        // dialog makes the wait skip it until the server's refusal brings up a new one.
        TestSupport.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
            return f != other && f instanceof ConfirmDialog && ((ConfirmDialog) f).getDialog() != null;
        });
        return (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
    }

    private String serverCode() {
        // The code the server generated for the pending transfer; the tests type it in as a user
        // would.
        return server.data("fps").optJSONObject("pending").optString("code");
    }

    private static void enter(ConfirmDialog dialog, String code) {
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The dialog's input field is found by searching its decor view.
        edit(alert.getWindow().getDecorView()).setText(code);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rightCodeDebitsTheAccountAndShowsTheConfirmation() {
        FormLayout form = openTransfer();
        assertTrue(TestSupport.texts(form).contains("ООО Ромашка"));
        // The "from" control comes preset to ACCOUNT.
        assertEquals(ACCOUNT, form.getValidateControl("from").getValue());
        double before = balance();

        ConfirmDialog dialog = pay("1500");
        // the message of the server (plain http: no SSL validation) and where the code went
        assertTrue(TestSupport.texts(dialog.getDialog().getWindow().getDecorView())
                .contains("Подтвердите перевод 1500.00 ₽ организации ООО Ромашка"));
        // The dialog text must contain the server's pending code, and nothing may be debited
        // before the code is entered.
        String code = serverCode();
        assertTrue(TestSupport.texts(dialog.getDialog().getWindow().getDecorView()).toString().contains(code));
        assertEquals(before, balance(), 0.001);

        enter(dialog, code);
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment && screen().getView() != null);
        // A confirmed transfer debits exactly the amount. The first server operation is the new
        // one, and its id reaches the confirmation screen in the "result" bundle under "op_inf"
        // and is shown there.
        assertEquals(before - 1500, balance(), 0.001);
        JSONObject operation = server.data("accounts").optJSONArray("operations").optJSONObject(0);
        assertEquals("Перевод по СБП: ООО Ромашка", operation.optString("description"));
        CompletedOperation shown = screen().requireArguments().getBundle("result").getParcelable("op_inf");
        assertEquals(operation.optString("id"), shown.getId());
        assertTrue(TestSupport.texts(screen().getView()).toString().contains(operation.optString("id")));
    }

    @Test
    public void wrongCodeIsRefusedAndNothingIsDebited() {
        openTransfer();
        double before = balance();
        ConfirmDialog dialog = pay("700");
        String code = serverCode();
        // Picks a code that surely differs from the server's: 111111 if the pending code is
        // 000000, otherwise 000000.
        enter(dialog, code.equals("000000") ? "111111" : "000000");

        // refused: a new code is asked for, with the server's message; no money moved
        ConfirmDialog again = confirmDialog(dialog);
        assertTrue(TestSupport.texts(again.getDialog().getWindow().getDecorView())
                .contains("Неверный код подтверждения. Введите новый код из SMS"));
        assertEquals(before, balance(), 0.001);
        assertEquals(0, server.data("accounts").optJSONArray("operations").length());
        // After the refusal the user stays on the transfer form.
        assertTrue(screen() instanceof FpsTransferOrganizationFragment);

        // the new code goes through
        enter(again, serverCode());
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment);
        assertEquals(before - 700, balance(), 0.001);
    }

    @Test
    public void changedFormIsRebuiltFromTheServersNewParams() throws Exception {
        openTransfer();
        // the bank starts charging a commission while the form is open
        server.data("payments").getJSONObject("orderForms").getJSONObject("FPS_TRANSFER_ORG")
                .getJSONObject("commission").put("commissionAmount", 15.0);
        double before = balance();
        edit(form().getValidateControl("amount")).setText("1000");
        screen().getView().findViewById(R.id.btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The form is rebuilt with a new commissionAmount control, the data_from_changed toast is
        // shown and the typed amount is kept; no money moves.
        TestSupport.waitFor(() -> form().getValidateControl("commissionAmount") != null);
        assertEquals(activity.getString(R.string.data_from_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("15.0", form().getValidateControl("commissionAmount").getValue());
        assertEquals("1000", form().getValidateControl("amount").getValue());
        assertEquals(before, balance(), 0.001);

        // with the new commission shown, the transfer goes through and debits it too
        ConfirmDialog dialog = pay("1000");
        enter(dialog, serverCode());
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment);
        // The debit is the amount plus the commission: 1000 + 15 = 1015.
        assertEquals(before - 1015, balance(), 0.001);
    }

    @Test
    public void confirmationWithoutOneTimeCodeShowsTheDialog() {
        openTransfer();
        // Builds the request directly and passes code 1 with null details, so there is no otp
        // data; the dialog must still appear, showing the message and holding this same request.
        FpsTransferOrgRequest request = new FpsTransferOrgRequest("ООО Ромашка", form(), null, null);
        ((FpsTransferOrganizationFragment) screen()).showCustomErrorDialog(
                new CustomRequestException(1, "Подтвердите перевод", null), request, 0);
        ConfirmDialog dialog = confirmDialog(null);
        assertEquals(request, dialog.getVerifiedRequest());
        assertTrue(TestSupport.texts(dialog.getDialog().getWindow().getDecorView()).contains("Подтвердите перевод"));
    }

    @Test
    public void cancelOfTheConfirmationReturnsToPayments() {
        openTransfer();
        ConfirmDialog dialog = pay("300");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> screen() instanceof PaymentsWithTemplatesFragment);
        // the first screen itself, not a second one over it
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, server.data("accounts").optJSONArray("operations").length());
    }
}
