/*
 * Covers the extra features of a payment form against the stub server: saving and editing
 * templates, the commission line, cross-service offers and the expense category. open() either
 * pushes a new form fragment through innerClick or, given null, only waits on the current screen
 * until its FormLayout has the "op2" amount control. The other helpers rely on that control being
 * present. Views are found by walking the tree with all(), so indexes such as get(2) depend on the
 * form's layout order. Results are checked in the confirmation screen's first text and in the
 * server's templates and accounts data.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.CrossService;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.PfmCategoriesSpinner;
import ru.taltavia.faktura.multibank.ui.adapter.CrossServiceAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TemplateSettingsFragment;
import ru.taltavia.faktura.multibank.ui.fragment.WebViewFragment;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.network.request.Request;

/** Issue 5: templates, expense category, commission and cross-service offers of a payment form. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServicesTest extends ScreenTestBase {

    private FormLayout open(Fragment form) {
        if (form != null) {
            ((BaseFragment) screen()).innerClick(form);
        }
        // The "op2" amount control appearing is taken as the sign that the form has been built.
        TestSupport.waitFor(() -> screen() instanceof PaymentFragment && screen().getView() != null
                && ((FormLayout) screen().getView().findViewById(R.id.form)).getValidateControl("op2") != null);
        return screen().getView().findViewById(R.id.form);
    }

    /** The views of the type under view, in screen order. */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Parent first, then children in index order, so the list follows screen order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static void amount(FormLayout form, String value) {
        // The amount goes into the first EditText inside the op2 control.
        all(form.getValidateControl("op2"), EditText.class).get(0).setText(value);
    }

    private void pressAndConfirm(int buttonId) {
        // Presses the button, then accepts the confirmation alert it raises.
        screen().getView().findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String confirmation() {
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment && screen().getView() != null);
        // The first text on the confirmation screen is its status message.
        return TestSupport.texts(screen().getView()).get(0);
    }

    private JSONObject template(int index) throws Exception {
        JSONArray templates = server.data("templates").getJSONArray("templates");
        // A negative index counts from the end, so -1 is the last template.
        return templates.getJSONObject(index < 0 ? templates.length() + index : index);
    }

    private void waitForTemplate(String name) {
        TestSupport.waitFor(() -> screen().getView() != null
                && TestSupport.texts(screen().getView().findViewById(R.id.content)).contains(name));
    }

    @Test
    public void savedTemplateIsKeptByTheServerAndListedOnTheFirstScreen() throws Exception {
        FormLayout form = open(ServicePaymentFragment.newInstanceWithPhone(activity, "9161234567"));
        amount(form, "120");
        all(form, CheckBox.class).get(0).setChecked(true);
        // the name is required once the box is checked
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen().getView().findViewById(R.id.save_btn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The third EditText is the template name; the server stores it with the surrounding
        // spaces trimmed.
        all(form, EditText.class).get(2).setText("  Мама  ");
        pressAndConfirm(R.id.save_btn);
        assertEquals(activity.getString(R.string.template_successfully_saved), confirmation());
        assertEquals("Мама", template(-1).getString("templateName"));
        assertEquals("120", template(-1).getJSONObject("fields").getString("op2"));
        // Saving a template records no operation.
        assertEquals(0, server.data("accounts").getJSONArray("operations").length());
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the whole back stack is popped and the first
        // screen comes back.
        activity.getSupportFragmentManager().popBackStack(null, 1);
        waitForTemplate("Мама");
    }

    @Test
    public void editMenuChangesTheTemplatesParams() throws Exception {
        waitForTemplate("Мой телефон");
        ((RecyclerView) screen().getView().findViewById(R.id.content))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // The template opens with its saved amount of 300.
        assertEquals("300", open(null).getValidateControl("op2").getValue());
        Fragment original = screen();

        // The edit menu opens TemplateSettingsFragment; its first button opens a new form for
        // changing the params, with the original form as its target fragment.
        shadowOf(activity).clickMenuItem(R.id.edit_btn);
        TestSupport.waitFor(() -> screen() instanceof TemplateSettingsFragment && screen().getView() != null);
        all(screen().getView(), Button.class).get(0).performClick();
        TestSupport.waitFor(() -> screen() != original && screen() instanceof ServicePaymentFragment);
        FormLayout change = open(null);
        assertEquals(activity.getString(R.string.edit_properties), activity.getTitle().toString());
        assertEquals(original, screen().getTargetFragment());

        amount(change, "450");
        pressAndConfirm(R.id.btn_action);
        assertEquals(activity.getString(R.string.edit_properties_successfully), confirmation());
        // The server's first template now holds 450.
        assertEquals("450", template(0).getJSONObject("fields").getString("op2"));
    }

    @Test
    public void commissionFollowsTheServersRule() {
        FormLayout form = open(ServicePaymentFragment.newInstanceWithPhone(activity, "9161234567"));
        // The expected commission is sum / 100: 3.00 for 300 and 2.50 for 250, formatted by
        // NumberUtils.
        for (int sum : new int[]{300, 250}) {
            amount(form, String.valueOf(sum));
            // the server's rule for the phone service: 1 % of the amount, rounded to kopecks
            String expected = activity.getString(R.string.commission_info, NumberUtils.formatSum(sum / 100.0), "RUB");
            TestSupport.waitFor(() -> TestSupport.texts(form).contains(expected));
        }
        // Clearing the amount removes any line starting with "Комиссия".
        amount(form, "");
        TestSupport.waitFor(() -> TestSupport.texts(form).stream().noneMatch(t -> t.startsWith("Комиссия")));
    }

    private static List<String> selected(CrossServiceAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (CrossService service : adapter.getItems()) {
            if (service.isSelected()) {
                codes.add(service.getSrvCode());
            }
        }
        return codes;
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling first lets the row be bound; the lookup gives null for rows not laid out.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        item(list, position).findViewById(R.id.crossServiceToggle).performClick();
    }

    @Test
    public void offersAreSortedAutoSelectedBySumAndSingleChoice() {
        // For this service the form lists three offers: card, life and realty.
        FormLayout form = open(ServicePaymentFragment.newInstanceFromService(null, "home_internet", "BILLING_ITEM2"));
        RecyclerView list = all(form, RecyclerView.class).get(0);
        CrossServiceAdapter adapter = (CrossServiceAdapter) list.getAdapter();

        // by priority; without a sum the offer paid any way ("Y") is chosen
        assertEquals("card", adapter.getItems().get(0).getSrvCode());
        assertEquals("realty", adapter.getItems().get(2).getSrvCode());
        assertEquals(List.of("realty"), selected(adapter));
        // the first offer whose switch sum the amount reaches
        amount(form, "1500");
        assertEquals(List.of("life"), selected(adapter));
        amount(form, "6000");
        assertEquals(List.of("card"), selected(adapter));

        // picked by hand: one at most, and the amount no longer changes the choice
        tap(list, 0);
        assertTrue(selected(adapter).isEmpty());
        tap(list, 1);
        tap(list, 2);
        assertEquals(List.of("realty"), selected(adapter));
        amount(form, "1200");
        assertEquals(List.of("realty"), selected(adapter));

        // the details link opens the offer's details text
        TextView description = item(list, 2).findViewById(R.id.crossServicesDescription);
        Spanned details = (Spanned) description.getText();
        // Calls the first ClickableSpan's onClick directly to follow the details link.
        details.getSpans(0, details.length(), ClickableSpan.class)[0].onClick(description);
        TestSupport.waitFor(() -> screen() instanceof WebViewFragment && screen().getView() != null);
    }

    @Test
    public void pickingAnotherOfferReleasesTheAutoSelectedOne() {
        FormLayout form = open(ServicePaymentFragment.newInstanceFromService(null, "home_internet", "BILLING_ITEM2"));
        RecyclerView list = all(form, RecyclerView.class).get(0);
        CrossServiceAdapter adapter = (CrossServiceAdapter) list.getAdapter();
        assertEquals(List.of("realty"), selected(adapter));
        // Tapping another offer moves the selection from realty to life.
        tap(list, 1);
        assertEquals(List.of("life"), selected(adapter));
    }

    @Test
    public void pickedPfmCategoryReachesTheRequest() throws Exception {
        FormLayout form = open(ServicePaymentFragment.newInstanceWithPhone(activity, "9161234567"));
        amount(form, "200");
        PfmCategoriesSpinner spinner = all(form, PfmCategoriesSpinner.class).get(0);
        // The spinner's second child opens the category list; item 1 is "ЖКХ".
        spinner.getChildAt(1).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(TestSupport.texts(spinner).contains("ЖКХ"));

        // the server waits (its lock held) while the sent payment request is looked at
        synchronized (server) {
            pressAndConfirm(R.id.btn_action);
            shadowOf(Looper.getMainLooper()).idle();
            // The last request sent must carry pfmCategory UTILITIES; once the block releases the
            // server, the payment completes.
            List<Request> sent = ((DataDroidFragment) screen()).getRequestList();
            assertEquals("UTILITIES", sent.get(sent.size() - 1).getParameterValue("pfmCategory"));
        }
        assertEquals(activity.getString(R.string.pay_complete), confirmation());
    }
}
