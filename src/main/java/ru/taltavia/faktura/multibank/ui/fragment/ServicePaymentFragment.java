/*
 * Builds and submits a server-described payment form for a single service and keeps it in sync
 * with the server while the user edits it. A new instance either opens a form directly or, for
 * most categories, hands off to a service chooser. The base class drives the lifecycle: it calls
 * requestData, then checkFormParams, which caches the billing form, then createForm. Field edits
 * may trigger server round trips through onChangeEvent. The billingForm, categoryCode and
 * lastParamName fields are shared by these steps. lastParamName records the last changed parameter
 * and is sent with both change-event and payment requests.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ServiceRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.datamanager.TemplatesHelper;
import ru.taltavia.faktura.multibank.model.CategoryType;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.forms.BillingForm;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.MaskControl;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class ServicePaymentFragment extends PaymentFragment implements ValidateControl.ChangeEventHost,
        QrScannerFragment.ChildHost {

    private static final String SERVICE_ID_KEY = "bundle_id_key";
    private static final String TITLE_KEY = "bundle_title_key";
    private static final String PHONE_KEY = "phone_key";
    private static final String CATEGORY_CODE = "cateory_code_key";
    private static final String OPEN_AS_NEW_PAYMENT = "service_payment_fragment_open_as_new_payment_key";

    private String lastParamName;

    private String categoryCode;

    private BillingForm billingForm;

    protected CheckboxControl agreement;

    public static Fragment newInstance(Context context, CategoryType type) {
        // Only BILLING_ITEM1 opens the form directly, with a null service id and the enum name as
        // the category code. Every other category goes to the service chooser first.
        if (type == CategoryType.BILLING_ITEM1) {
            return newInstanceFromService(context.getString(type.getName()), null, type.name());
        }
        return ChooseServiceFragment.newInstance(context, type);
    }

    /**
     * @param phone The default phone value for Mobile Phone Field.
     *              The same as {@link #newInstance(Context, CategoryType)} with category
     *              {@link CategoryType#BILLING_ITEM1}
     */
    public static Fragment newInstanceWithPhone(Context context, String phone) {
        // This always takes the BILLING_ITEM1 branch, so the result is a ServicePaymentFragment
        // whose arguments were set in newInstanceFromService.
        Fragment fragment = newInstance(context, CategoryType.BILLING_ITEM1);

        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            // The phone is consumed once in onFormCreated, which then clears it from the
            // arguments.
            arguments.putString(PHONE_KEY, phone);
        }

        return fragment;
    }

    public static Fragment newInstanceFromService(String title, String serviceId,
                                                  @NonNull String categoryCode) {

        Fragment serviceInfoFragment = new ServicePaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SERVICE_ID_KEY, serviceId);
        bundle.putString(TITLE_KEY, title);
        bundle.putString(CATEGORY_CODE, categoryCode);
        serviceInfoFragment.setArguments(bundle);

        return serviceInfoFragment;
    }

    @Override
    protected Order.Type getTemplateOrderType() {
        Bundle arguments = getArguments();
        Order.Type orderType = arguments != null
                ? TemplatesHelper.mapCategoryToOrderType(arguments.getString(CATEGORY_CODE)) : null;
        // An order that is already loaded takes precedence over the type mapped from the category
        // code. Without an order or arguments, the result can be null.
        return order != null ? order.getOrderFormType() : orderType;
    }

    @Override
    protected boolean hasCommissionType() {
        // The commission type applies only when the session reports isMW and the loaded form is a
        // phone form. The result is false until checkFormParams has cached a form.
        return Session.getInstance().isMW() && billingForm != null && billingForm.isPhone();
    }

    @Override
    protected int getEmptyStateImage() {
        return R.drawable.empty_form;
    }

    @Override
    protected Order.Type getOrderType() {
        return null;
    }

    @Override
    protected TextboxControl getAmountControl() {
        // The field with request key "op2" is treated as the amount, but only if it is rendered as
        // a textbox.
        ValidateControl op2Control = formLayout.getValidateControl("op2");
        if (op2Control instanceof TextboxControl) {
            return (TextboxControl) op2Control;
        }
        return null;
    }

    @Override
    protected String getTitleName() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString(TITLE_KEY);
        }
        return null;
    }

    @Override
    protected Request getFormParamsRequest() {
        Bundle arguments = getArguments();
        return FormParamsRequest.fromService(getPfmOperationId(),
                getTemplateId(),
                arguments != null ? arguments.getString(CATEGORY_CODE) : null,
                arguments != null ? arguments.getString(SERVICE_ID_KEY) : null);
    }

    @Override
    protected void requestData(Bundle savedState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Caches the category code so that createRequest and onChangeEvent can send it without
            // reading the arguments again.
            categoryCode = arguments.getString(CATEGORY_CODE);
        }
        super.requestData(savedState);
    }

    @Override
    protected void checkFormParams() {
        super.checkFormParams();
        // Refreshes the cached form after the base class has handled the new params. A missing
        // params object clears it.
        billingForm = formParams == null ? null : formParams.getBillingForm();
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        if (billingForm != null) {
            // Resets first so that an empty field list leaves null rather than a value from a
            // previous form.
            lastParamName = null;
            List<Field> fields = billingForm.getFields();
            if (fields != null && !fields.isEmpty()) {
                Field lastField = fields.get(fields.size() - 1);
                // Until the user changes a field, the last field's request key is reported as the
                // last changed parameter. For example, with fields op1 and op2 it is "op2".
                lastParamName = lastField.getReqKey();
            }

            formLayout.createForm(fields, this);
            viewsState.setBtnText(billingForm.getSubmitButton());

            // The agreement checkbox is appended only when the server supplies agreement text. Its
            // initial value comes from the form, which showCustomErrorDialog carries over when it
            // rebuilds the form.
            if (!TextUtils.isEmpty(billingForm.getAgreement())) {
                agreement = formLayout.addCheckbox(Field.newAgreement(billingForm.getAgreement(),
                        billingForm.getAgreementValue()), this).setValidateText(
                        getString(R.string.billing_agree_warning));
            }

            // When the fragment was opened without a title, the service name becomes the title.
            // The screen view is reported only at this point, because the analytics screen name is
            // derived from the title.
            if (getTitleName() == null) {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    arguments.putString(TITLE_KEY, billingForm.getServiceName());
                    setTitle();
                    onScreenView();
                }
            }
        }
    }

    @Override
    protected void onFormCreated() {
        super.onFormCreated();

        Bundle arguments = getArguments();
        if (arguments != null) {
            String phone = arguments.getString(PHONE_KEY);
            if (!TextUtils.isEmpty(phone)) {
                MaskControl mobile = formLayout.getMobileBox();
                if (mobile != null) {
                    mobile.setValue(phone);
                }
                // Clearing the phone after the first use keeps a later rebuild of the form from
                // overwriting what the user typed.
                arguments.putString(PHONE_KEY, null);
            }
        }
    }

    @Override
    public void onBtnClick() {
        View focused = formLayout.getFocusedChild();
        // A focused textbox that has been edited counts as the last changed parameter, even if no
        // change event has been reported for it.
        if (focused instanceof TextboxControl && ((TextboxControl) focused).isValueChanged()) {
            lastParamName = ((ValidateControl) focused).getReqKey();
        }
        super.onBtnClick();
    }

    @Override
    protected Request createRequest() {
        // No payment request is built while another request is still tracked in requestList, for
        // example a pending change event. In that case the method returns null.
        if (billingForm != null && requestList.isEmpty()) {
            return ServiceRequest.pay(billingForm.getServiceId(), categoryCode,
                    lastParamName, formLayout, getTemplateId(), getPfmCategoryCode());
        }
        return null;
    }

    public Currency getCurrentCurrency() {
        return formLayout == null ? null : formLayout.getCurrency();
    }

    public void onTableChangeEvent(String reqKey) {
        ValidateControl validateControl = formLayout.getValidateControl(reqKey);
        if (validateControl != null) {
            // Clears the default value before validating. The change is forwarded only if the
            // field is valid, and it is forced according to the field's own onChange flag.
            validateControl.setDefValue(null);
            if (validateControl.validate()) {
                onChangeEvent(reqKey, validateControl.isOnChangeEvent());
            }
        }
    }

    @Override
    public void onChangeEvent(String fieldName, boolean force) {
        // Non-forced changes are handled locally by the base class. Forced changes go to the
        // server instead.
        if (!force) {
            super.onChangeEvent(fieldName, false);
        }
        lastParamName = fieldName;
        if (force && billingForm != null) {
            // Shows a progress overlay that OnChangeEventListener removes when the response
            // arrives.
            viewsState.setProgressAdd();

            ServiceRequest req = ServiceRequest.onChangeEvent(billingForm.getServiceId(), categoryCode,
                    lastParamName, formLayout, getTemplateId());

            req.addListener(new OnChangeEventListener(this));

            requestManager.execute(req);
            // While this request sits in requestList, createRequest returns null, so the user
            // cannot pay against a form the server is still updating.
            requestList.add(req);
        }
    }

    @Override
    public boolean stealNextAction(boolean isAccountSelector) {
        return formLayout.stealNextAction(isAccountSelector, getActivity());
    }

    @Override
    public boolean isUpdatingForm() {
        return formLayout.isUpdating();
    }

    @Override
    public boolean showCustomErrorDialog(CustomRequestException cre, Request request, int code) {
        int errCode = cre.getErrorCode();
        // Error codes 6 and 8 carry a replacement billing form in the error details, so the form
        // is rebuilt in place instead of showing a dialog.
        if (errCode == 6 || errCode == 8) {
            formLayout.clearForm();

            // Saves the service id and the agreement choice before the form is replaced, because
            // the new form may lack the id and has no checkbox state.
            String serviceId = billingForm == null ? null : billingForm.getServiceId();
            String agreementValue = agreement == null ? null : agreement.getValue();
            billingForm = cre.getDetails().getParcelable("saved_bundle_data");

            if (formParams != null) {
                formParams.setBillingForm(billingForm);
            }

            if (billingForm != null) {
                if (TextUtils.isEmpty(billingForm.getServiceId())) {
                    billingForm.setServiceId(serviceId);
                }

                billingForm.setAgreementValue(agreementValue);

                // Only code 6 also hides the keyboard and tells the user the form data has
                // changed. Code 8 rebuilds silently.
                if (errCode == 6) {
                    UiUtils.hideKeyboard(getActivity());
                    UiUtils.showCenterToast(getContext(), R.string.data_from_changed);
                }
            }

            checkForm();

            if (order == null) {
                // Recalculates the commission for the rebuilt form only when no order is loaded.
                commissionChanged();
            }
            // Returning true tells the caller the error was handled, so no default dialog is
            // shown.
            return true;
        }
        return super.showCustomErrorDialog(cre, request, code);
    }

    @NonNull
    @Override
    protected String getAnalyticsScreenName() {
        return AnalyticsUtils.getNameByService(getTitleName());
    }

    @NonNull
    @Override
    protected String getAnalyticsCategory() {
        return Analytics.Category.PAYMENTS;
    }

    private static class OnChangeEventListener extends OverContentRequestListener<ServicePaymentFragment> {
        OnChangeEventListener(ServicePaymentFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Hides the progress overlay that onChangeEvent showed.
            fragment.viewsState.setContentShow();
        }
    }
}
