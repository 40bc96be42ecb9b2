/*
 * Walks service payment screens in MainActivity, which ScreenTestBase launches after resetting the
 * stub server, from opening a form to the confirmed payment. open() asks the shown BaseFragment to
 * show another fragment. form() waits until a ServicePaymentFragment's form has the control with a
 * given request key, so it also waits for forms the server builds or rebuilds. payAndConfirm()
 * presses the action button, accepts the latest alert dialog and waits for
 * ConfirmedPaymentFragment. Balances and operations are read straight from the server's data
 * through AccountsApi, so each payment is checked against server state before and after.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.DateControl;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarDialog;
import ru.taltavia.faktura.multibank.ui.dialog.calendar.CalendarViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ChooseServiceFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.stubserver.AccountsApi;

/** Issue 4: service payment forms from the first screen to the confirmed payment. */
@RunWith(RobolectricTestRunner.class)
public class ServicePaymentTest extends ScreenTestBase {

    /**
     * The account the phone form selects as source and whose balance the payments debit.
     */
    private static final String ACCOUNT = "40817810000000000001";

    private void open(Fragment fragment) {
        ((BaseFragment) screen()).innerClick(fragment);
    }

    /** The form of the shown screen once it has the control with this request key. */
    private FormLayout form(String reqKey) {
        // Checks the view for null before reading the form, since the fragment can be shown before
        // its view exists.
        TestSupport.waitFor(() -> screen() instanceof ServicePaymentFragment && screen().getView() != null
                && ((FormLayout) screen().getView().findViewById(R.id.form)).getValidateControl(reqKey) != null);
        return screen().getView().findViewById(R.id.form);
    }

    private static EditText edit(ValidateControl control) {
        // The first EditText inside the control, depth first.
        return find(control, EditText.class);
    }

    private double balance() {
        // optDouble gives NaN if the account has no balance field.
        return AccountsApi.findAccount(server, ACCOUNT).optDouble("balance");
    }

    /** Presses the form's button and confirms the operation. */
    private void payAndConfirm() {
        screen().getView().findViewById(R.id.btn_action).performClick();
        // The confirmation is taken to be the most recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment && screen().getView() != null);
    }

    @Test
    public void phonePaymentFillsThePhoneAndShowsTheServersOperation() {
        open(ServicePaymentFragment.newInstanceWithPhone(activity, "+7 916 123-45-67"));
        FormLayout form = form("op1");
        // The typed phone is kept as ten digits, e.g. "+7 916 123-45-67" becomes "9161234567", and
        // displayed as "+7 (916) 123-45-67".
        assertEquals("9161234567", form.getMobileBox().getValue());
        assertEquals("+7 (916) 123-45-67", edit(form.getMobileBox()).getText().toString());
        AccountsControl from = form.getAccountsControl();
        assertEquals(ACCOUNT, from.getValue());
        assertEquals(activity.getString(R.string.category_billing_item1), activity.getTitle().toString());

        edit(form.getValidateControl("op2")).setText("300");
        // the phone form asks the server for the commission once typing stops
        TestSupport.waitFor(() -> TestSupport.texts(form).contains("Комиссия: 3 RUB"));
        double before = balance();
        // Recorded to show that paying adds no template.
        int templates = server.data("templates").optJSONArray("templates").length();
        payAndConfirm();

        assertEquals(templates, server.data("templates").optJSONArray("templates").length());
        // The newest operation comes first in the server's list.
        JSONObject operation = server.data("accounts").optJSONArray("operations").optJSONObject(0);
        // 300 plus the commission of 3.
        assertEquals(303.0, operation.optDouble("amount"), 0.001);
        assertEquals("МТС 9161234567", operation.optString("description"));
        // Debited by the same 303.
        assertEquals(before - 303.0, balance(), 0.001);
        List<String> texts = TestSupport.texts(screen().getView());
        assertEquals(activity.getString(R.string.pay_complete), texts.get(0));
        // The text itself is the failure message, shown if the description or operation id is
        // missing.
        assertTrue(texts.get(1), texts.get(1).contains("МТС 9161234567") && texts.get(1).contains(operation.optString("id")));
    }

    @Test
    public void otherCategoriesGoThroughTheirServices() {
        // More than two texts means the entries have loaded from the server.
        TestSupport.waitFor(() -> TestSupport.texts(activity.findViewById(R.id.payment_entries)).size() > 2);
        ViewGroup entries = activity.findViewById(R.id.payment_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Clicks the entry whose first text is the second billing category's name.
            if (activity.getString(R.string.category_billing_item2).equals(TestSupport.texts(entries.getChildAt(i)).get(0))) {
                entries.getChildAt(i).performClick();
            }
        }
        // The category's list of two services.
        TestSupport.waitFor(() -> screen() instanceof ChooseServiceFragment
                && ((ListView) screen().getView().findViewById(R.id.content)).getCount() == 2);
        ListView list = screen().getView().findViewById(R.id.content);
        assertEquals("Цифровое ТВ", list.getItemAtPosition(1));
        // Item 1 is the TV service checked just above.
        list.performItemClick(null, 1, 1);
        FormLayout form = form("account");
        assertEquals("Цифровое ТВ", activity.getTitle().toString());
        // A form that is not a phone form has no mobile box.
        assertNull(form.getMobileBox());
    }

    @Test
    public void requiredFieldLeftEmptyStopsThePayment() {
        open(ServicePaymentFragment.newInstanceFromService("Цифровое ТВ", "tv", "BILLING_ITEM2"));
        FormLayout form = form("account");
        edit(form.getValidateControl("op2")).setText("100");
        // Dialogs shown so far; pressing pay with the form invalid must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen().getView().findViewById(R.id.btn_action).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Only the empty account field shows the error; the filled amount does not.
        assertTrue(TestSupport.texts(form.getValidateControl("account")).contains(activity.getString(R.string.field_required)));
        assertFalse(TestSupport.texts(form.getValidateControl("op2")).contains(activity.getString(R.string.field_required)));
        // The server records no operation.
        assertEquals(0, server.data("accounts").optJSONArray("operations").length());
    }

    @Test
    public void changeEventRebuildsTheFormAndItsDateIsPicked() {
        // No title is passed, and the screen takes the one the server sends.
        open(ServicePaymentFragment.newInstanceFromService(null, "water", "BILLING_ITEM3"));
        FormLayout first = form("account");
        assertEquals("Водоканал", activity.getTitle().toString());
        // Checked before the rebuild, to show the agreement is carried over.
        find(first, CheckboxControl.class).setChecked(true);
        EditText account = edit(first.getValidateControl("account"));
        account.setText("100200");
        // The editor action sends the account to the server, which answers with a changed form.
        account.onEditorAction(EditorInfo.IME_ACTION_NEXT);

        // error 6: the server's form with the period and the debt, the toast, the agreement kept
        FormLayout form = form("period");
        // The changed form is announced with a toast.
        assertEquals(activity.getString(R.string.data_from_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("100200", form.getValidateControl("account").getValue());
        // The debt arrives already filled in as the amount.
        assertEquals("830.5", form.getValidateControl("op2").getValue());
        assertTrue(((CheckboxControl) form.getValidateControl("agreement")).isChecked());

        // the date field opens the calendar; the picked day comes back and is kept for the field
        DateControl period = (DateControl) form.getValidateControl("period");
        period.performClick();
        // The calendar is a separate fragment, added after the click, so both it and its view are
        // waited for.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("calendar") != null);
        CalendarDialog calendar = (CalendarDialog) activity.getSupportFragmentManager().findFragmentByTag("calendar");
        TestSupport.waitFor(() -> calendar.getView() != null);
        Calendar today = Calendar.getInstance();
        // The 1st of this month, or the 2nd when today is the 1st.
        int day = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        ((DatePicker) calendar.getView().findViewById(R.id.date_picker))
                .updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day);
        // The control's date is updated from the calendar, not just its text.
        Calendar picked = period.getDate();
        assertNotNull(picked);
        assertEquals(day, picked.get(Calendar.DAY_OF_MONTH));
        // The activity-scoped model keeps the last date per field key.
        CalendarViewModel model = ViewModelProviders.of(activity).get(CalendarViewModel.class);
        assertEquals(day, model.getLastDate("period").getDay());
        assertEquals(today.get(Calendar.MONTH), model.getLastDate("period").getMounth());

        // paid with the service id the form came with
        double before = balance();
        payAndConfirm();
        // The debt of 830.5 plus a commission of 8.31, 838.81 in all.
        assertEquals(before - 830.5 - 8.31, balance(), 0.001);
    }
}
