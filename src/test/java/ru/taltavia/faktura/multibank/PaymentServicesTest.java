package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.model.CrossService;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.forms.FormLayout;
import ru.taltavia.faktura.multibank.model.forms.PfmCategoriesSpinner;
import ru.taltavia.faktura.multibank.ui.activity.MainActivity;
import ru.taltavia.faktura.multibank.ui.adapter.CrossServiceAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.PfmCategoriesDialog;
import ru.taltavia.faktura.multibank.ui.fragment.BaseFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;
import ru.taltavia.faktura.multibank.ui.fragment.TemplateSettingsFragment;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.stubserver.BankServer;

/** Issue 5: templates, expense category, commission and cross-service offers of a payment form. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServicesTest {

    private BankServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private FormLayout form(String reqKey) {
        TestSupport.waitFor(() -> screen() instanceof PaymentFragment && screen().getView() != null
                && ((FormLayout) screen().getView().findViewById(R.id.form)).getValidateControl(reqKey) != null);
        return screen().getView().findViewById(R.id.form);
    }

    private FormLayout openPhoneForm() {
        ((BaseFragment) screen()).innerClick(ServicePaymentFragment.newInstanceWithPhone(activity, "9161234567"));
        return form("op1");
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return all(view, type, new ArrayList<>()).get(0);
    }

    private static void amount(FormLayout form, String value) {
        first(form.getValidateControl("op2"), EditText.class).setText(value);
    }

    private void pressAndConfirm(int buttonId) {
        screen().getView().findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JSONObject template(String name) throws Exception {
        JSONArray templates = server.data("templates").getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++) {
            if (name.equals(templates.getJSONObject(i).optString("templateName"))) {
                return templates.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void savedTemplateIsKeptByTheServerAndListedOnTheFirstScreen() throws Exception {
        FormLayout form = openPhoneForm();
        amount(form, "120");
        CheckBox save = first(form, CheckBox.class);
        save.setChecked(true);
        // the name is required once the box is checked
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen().getView().findViewById(R.id.save_btn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        all(form, EditText.class, new ArrayList<>()).get(2).setText("  Мама  ");
        pressAndConfirm(R.id.save_btn);
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment && screen().getView() != null);
        assertEquals(activity.getString(R.string.template_successfully_saved), TestSupport.texts(screen().getView()).get(0));
        JSONObject saved = template("Мама");
        assertEquals("120", saved.getJSONObject("fields").getString("op2"));
        assertEquals(0, server.data("accounts").getJSONArray("operations").length());

        activity.getSupportFragmentManager().popBackStack(null, 1);
        TestSupport.waitFor(() -> screen().getView() != null
                && TestSupport.texts(screen().getView().findViewById(R.id.content)).contains("Мама"));
    }

    @Test
    public void editMenuChangesTheTemplatesParams() throws Exception {
        TestSupport.waitFor(() -> screen().getView() != null
                && TestSupport.texts(screen().getView().findViewById(R.id.content)).contains("Мой телефон"));
        RecyclerView templates = screen().getView().findViewById(R.id.content);
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        FormLayout original = form("op2");
        assertEquals("300", original.getValidateControl("op2").getValue());
        Fragment originalForm = screen();

        shadowOf(activity).clickMenuItem(R.id.edit_btn);
        TestSupport.waitFor(() -> screen() instanceof TemplateSettingsFragment && screen().getView() != null);
        first(screen().getView(), android.widget.Button.class).performClick();
        TestSupport.waitFor(() -> screen() instanceof ServicePaymentFragment && screen() != originalForm);
        FormLayout change = form("op2");
        assertEquals(activity.getString(R.string.edit_properties), activity.getTitle().toString());
        assertTrue(((PaymentFragment) screen()).isOnlyChangeParam());
        assertEquals(originalForm, screen().getTargetFragment());

        amount(change, "450");
        pressAndConfirm(R.id.btn_action);
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment && screen().getView() != null);
        assertEquals(activity.getString(R.string.edit_properties_successfully), TestSupport.texts(screen().getView()).get(0));
        assertEquals("450", template("Мой телефон").getJSONObject("fields").getString("op2"));
        assertEquals(0, server.data("accounts").getJSONArray("operations").length());
    }

    @Test
    public void commissionFollowsTheServersRule() {
        FormLayout form = openPhoneForm();
        for (double sum : new double[]{300, 250}) {
            amount(form, String.valueOf((int) sum));
            // the server's rule for the phone service: 1 % of the amount, rounded to kopecks
            String expected = activity.getString(R.string.commission_info,
                    NumberUtils.formatSum(Math.round(sum) / 100.0), "RUB");
            TestSupport.waitFor(() -> TestSupport.texts(form).contains(expected));
        }
        amount(form, "");
        TestSupport.waitFor(() -> TestSupport.texts(form).stream().noneMatch(t -> t.startsWith("Комиссия")));
    }

    private static JSONObject offer(String code, int priority, Double minSum, String wayPay) throws Exception {
        return new JSONObject().put("srvCode", code).put("name", code).put("priority", priority)
                .put("switchMinSum", minSum == null ? JSONObject.NULL : minSum).put("wayPay", wayPay)
                .put("icon", code).put("description", "Страховка").put("detailsLink", "Подробнее")
                .put("detailsText", "<p>Условия</p>").put("offerLink", "Оферта").put("periodToMonth", 12)
                .put("serviceAmount", "99").put("cardInfo", new JSONObject().put("cardType", "VISA").put("num", "4276001234"));
    }

    private List<String> selected(CrossServiceAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (CrossService service : adapter.getItems()) {
            if (service.isSelected()) {
                codes.add(service.getSrvCode());
            }
        }
        return codes;
    }

    private void tapOffer(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.crossServiceToggle).performClick();
    }

    @Test
    public void offersAreSortedAutoSelectedBySumAndSingleChoice() throws Exception {
        Bundle params = RequestService.syncCall(FormParamsRequest.fromService(0, null, "BILLING_ITEM1", null));
        FormParams formParams = params.getParcelable("saved_bundle_data");
        formParams.toJson().put("crossServices", new JSONArray().put(offer("life", 2, 1000.0, "N"))
                .put(offer("card", 1, 5000.0, "N")).put(offer("realty", 3, null, "Y")));
        Fragment fragment = ServicePaymentFragment.newInstanceFromService("МТС", null, "BILLING_ITEM1");
        fragment.getArguments().putParcelable(PaymentFragment.FORM_PARAMS, formParams);
        ((BaseFragment) screen()).innerClick(fragment);
        FormLayout form = form("op2");
        RecyclerView list = all(form, RecyclerView.class, new ArrayList<>()).get(0);
        CrossServiceAdapter adapter = (CrossServiceAdapter) list.getAdapter();

        // by priority; without a sum the offer paid any way ("Y") is chosen
        assertEquals("card", adapter.getItems().get(0).getSrvCode());
        assertEquals("realty", adapter.getItems().get(2).getSrvCode());
        assertEquals(List.of("realty"), selected(adapter));
        // the first offer (by priority) whose switch sum the amount reaches
        amount(form, "1500");
        assertEquals(List.of("life"), selected(adapter));
        amount(form, "6000");
        assertEquals(List.of("card"), selected(adapter));

        // picked by hand: one at most, and the amount no longer changes the choice
        tapOffer(list, 0);
        assertTrue(selected(adapter).isEmpty());
        tapOffer(list, 1);
        tapOffer(list, 2);
        assertEquals(List.of("realty"), selected(adapter));
        amount(form, "1200");
        assertEquals(List.of("realty"), selected(adapter));
    }

    @Test
    public void pickedPfmCategoryReachesTheRequest() throws Exception {
        FormLayout form = openPhoneForm();
        amount(form, "200");
        PfmCategoriesSpinner spinner = all(form, PfmCategoriesSpinner.class, new ArrayList<>()).get(0);
        spinner.getChildAt(1).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PfmCategoriesDialog.TAG) != null
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ЖКХ", dialog.getListView().getItemAtPosition(1));
        dialog.getListView().performItemClick(null, 1, 1);
        assertTrue(TestSupport.texts(spinner).contains("ЖКХ"));

        // the server waits (its lock held) while the sent payment request is looked at
        synchronized (server) {
            pressAndConfirm(R.id.btn_action);
            shadowOf(Looper.getMainLooper()).idle();
            List<Request> sent = ((DataDroidFragment) screen()).getRequestList();
            assertEquals("UTILITIES", sent.get(sent.size() - 1).getParameterValue("pfmCategory"));
        }
        TestSupport.waitFor(() -> screen() instanceof ConfirmedPaymentFragment);
        assertFalse(server.data("accounts").getJSONArray("operations").length() == 0);
    }
}
