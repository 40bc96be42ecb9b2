/*
 * Abstract base for payment and transfer forms. It reads an Order from the arguments and gets
 * FormParams from the saved state, the arguments or a FormParamsRequest, while
 * AccountsRequestHelper loads the accounts in parallel. checkForm builds the form only once both
 * are present, so both the form-params callback and accountsLoaded call it. It then adds an
 * optional expense-category spinner, a cross-service carousel and a template settings control. For
 * forms with a commission, the commission is fetched with the same request as the payment, marked
 * "UP". The final action request goes out through a verify listener that opens the confirmation
 * screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.FormParamsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.IPayRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.datamanager.TemplatesHelper;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.BankSettings;
import ru.taltavia.faktura.multibank.model.CompletedOperation;
import ru.taltavia.faktura.multibank.model.ContextType;
import ru.taltavia.faktura.multibank.model.CrossService;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.OrderForm;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.model.Template;
import ru.taltavia.faktura.multibank.model.TemplateServiceSettings;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.PfmCategoriesSpinner;
import ru.taltavia.faktura.multibank.model.forms.TemplateSettingsControl;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.ui.adapter.CrossServiceAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.TemplatesRecyclerAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.PfmCategoriesDialog;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.fps_fragment.FpsFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsUtils;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Фрагмент оплаты услуг, перевод с/на карту.
 * <p/>
 * Сохранение шаблона.
 */
public abstract class PaymentFragment extends FormFragment implements
        AccountsRequestHelper.TemplateHost,
        CardWebViewFragment.ReturnCardHost,
        PfmCategoriesDialog.PfmCategoriesListener,
        View.OnClickListener,
        TemplatesRecyclerAdapter.OnTemplateClickListener,
        Currency.FormHost,
        OverViewRequestListener.IView,
        TextboxControl.Host,
        ValidateControl.ChangeEventHost {


    // параметры передаваемые при инициализации
    // order из шаблона для вызова этого фрагмента
    public static final String ORDER = "order";
    //formParams с сервера, если null, то будут запрошены с сервера
    public static final String FORM_PARAMS = "fp";
    // параметр вызова. Только изменить параметры шаблона
    public static final String CHANGE_TEMPLATE_PARAMS = "chtmpps";
    // выставлен ли только флаг на сохранение шаблона
    private static final String SAVE_TEMPLATE = "stwthp";
    // тег поля суммы для кросс-сервисов
    public static final String AMOUNT_FOR_CROSS_SERVICE = "amountForCrossService";

    /**
     * Created in onCreateView from the saved state bundle. It reports through accountsLoaded, and
     * onSaveInstanceState writes its state back.
     */
    protected AccountsRequestHelper accountsHelper;
    /**
     * Exists only after checkForm has run with template saving allowed and not in change-only
     * mode. Until then, getCreatedTemplateName returns null.
     */
    protected TemplateSettingsControl templateSettingsControl;
    // список шаблонов
    private RecyclerView templatesList;
    /**
     * Created together with crossServiceAdapter only when the selected bank enables cross-service
     * offers and the form params list at least one. Otherwise both stay null and getSrvCodes
     * returns an empty list.
     */
    private RecyclerView crossServiceList;
    private CrossServiceAdapter crossServiceAdapter;
    /**
     * Set on each button click to whether the save button was pressed. It is then passed to the
     * pay request and picks the confirmation message. It survives recreation under SAVE_TEMPLATE.
     */
    private boolean onlySaveTemplate;
    /**
     * Comes from the ORDER argument, or is replaced by a clicked template. It supplies the PFM
     * operation id, order id and template id for the form params request.
     */
    protected Order order;
    // бек-офисные параметры получаемые в ответ от FormParamsRequest
    protected FormParams formParams;
    // текст комиссии
    private TextView commissionTextView;
    /**
     * Created in checkForm only when the form params allow changing the category.
     * onPfmCategoryChanged updates it when it exists.
     */
    protected PfmCategoriesSpinner pfmSpinner;
    /**
     * Taken from formParams in checkFormParams, so it is null until the form params arrive.
     */
    protected OrderForm orderForm;

    /**
     * Used to filter the cached templates shown above the form. Subclasses may return a different
     * type than the payment itself.
     */
    protected Order.Type getTemplateOrderType() {
        return getOrderType();
    }

    protected abstract Order.Type getOrderType();

    protected abstract String getTitleName();

    // по умолчанию false
    protected boolean hasCommissionType() {
        return false;
    }

    /**
     * With no order, the request carries operation id 0 and a null template id, so the server gets
     * a blank form for the order type.
     */
    protected Request getFormParamsRequest() {
        return new FormParamsRequest(
                getOrderType(),
                getPfmOperationId(),
                getTemplateId(),
                getContextType()
        );
    }

    /**
     * Null unless a subclass supplies a context type for the form params request.
     */
    protected ContextType getContextType() {
        return null;
    }

    protected long getPfmOperationId() {
        return order == null ? 0 : order.getPfmOperationId();
    }

    protected long getOrderId() {
        return order == null ? 0 : order.getOrderId();
    }

    /**
     * Converts the nullable Long id to text, e.g. 42L gives "42". It is null when there is no
     * order or the order has no template.
     */
    protected String getTemplateId() {
        Long templateId = order == null ? null : order.getTemplateId();
        return templateId == null ? null : String.valueOf(templateId);
    }

    private String getTemplateName() {
        return order == null ? null : order.getTemplateName();
    }

    protected String getPfmCategoryCode() {
        return formParams == null ? null : formParams.getPfmCategoryCode();
    }

    /**
     * The template name typed by the user, or null before the control exists.
     */
    private String getCreatedTemplateName() {
        return templateSettingsControl == null ? null : templateSettingsControl.getTemplateName();
    }

    protected TemplateSettingsControl getTemplateSettingsControl() {
        return templateSettingsControl;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_pay_form;
    }

    @Override
    public boolean isOnlyChangeParam() {
        // True only when the arguments exist and hold true under CHANGE_TEMPLATE_PARAMS. Missing
        // arguments mean a normal payment.
        Bundle args = getArguments();
        return args != null && args.getBoolean(CHANGE_TEMPLATE_PARAMS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read in onCreate so that onCreateView, requestData and the title already see it.
        order = args == null ? null : args.getParcelable(ORDER);
        // Restored only from saved state, so a fresh fragment always starts as a normal payment,
        // not save-only.
        onlySaveTemplate = savedInstanceState != null
                && savedInstanceState.getBoolean(SAVE_TEMPLATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The helper gets the saved state bundle, which its saveState filled during
        // onSaveInstanceState.
        accountsHelper = getAccountsHelper(state);
        View view = super.onCreateView(inflater, container, state);
        viewsState.getBtn().setOnClickListener(this);
        View templatesCont = viewsState.getContent().findViewById(R.id.templates_container);
        List<Template> templates = TemplatesHelper.filerByOrderTypeFromCache(getActivity(),
                getTemplateOrderType());
        // The template strip appears only in an isMW session, when the layout has the container
        // and the cache holds templates of this order type. Otherwise templatesList stays null.
        if (Session.getInstance().isMW()
                && templatesCont != null && templates != null && !templates.isEmpty()) {
            templatesCont.setVisibility(View.VISIBLE);
            templatesList = templatesCont.findViewById(R.id.templates);
            TemplatesRecyclerAdapter templatesAdapter = new TemplatesRecyclerAdapter(this, templates);
            templatesList.setAdapter(templatesAdapter);
            templatesCont.findViewById(R.id.templates_title).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onTemplateClick(Template template, View view) {
        // templatesList is set here, because template clicks come only from the adapter attached
        // in onCreateView.
        TemplatesRecyclerAdapter adapter = (TemplatesRecyclerAdapter) templatesList.getAdapter();
        if (adapter != null) {
            adapter.setCurrent(template);
        }
        // The template becomes the order, and the old form params are dropped. checkFormParams
        // then requests params for the template's ids, and the menu and title are refreshed,
        // because the edit item and the name depend on the template.
        order = template;
        formParams = null;
        formLayout.clearForm();
        checkFormParams();
        invalidateOptionsMenu();
        setTitle();
    }


    /**
     * Delivers the FormParamsRequest result. It stores the parcel from "saved_bundle_data" and
     * runs checkFormParams again; formParams is non-null by now, so only orderForm is refreshed.
     * It then tries checkForm, which still waits if the accounts are not loaded.
     */
    protected static class FormParamsListener extends InsteadOfContentRequestListener<PaymentFragment> {

        FormParamsListener(PaymentFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle data) {
            fragment.formParams = data.getParcelable("saved_bundle_data");
            fragment.checkFormParams();
            fragment.checkForm();
        }
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Saved state wins over the arguments. After rotation, the params written by
        // onSaveInstanceState are reused. On first creation, FORM_PARAMS from the caller is used,
        // or null, which triggers a request.
        formParams = savedInstanceState == null ?
                args == null ?
                        null :
                        args.getParcelable(FORM_PARAMS) :
                savedInstanceState.getParcelable(FORM_PARAMS);
        checkFormParams();

        // Accounts load independently of the form params. Whichever of the two callbacks arrives
        // last gets past the guard in checkForm.
        accountsHelper.checkAccounts();
    }

    protected void checkFormParams() {
        // A request goes out only when the params are missing. Calling this again while they are
        // present does not refetch.
        if (formParams == null) {
            sendRequest(getFormParamsRequest().addListener(new FormParamsListener(this)));
        }
        orderForm = formParams == null ? null : formParams.getOrderForm();
    }

    @Override
    protected boolean checkForm() {
        // The form is built only when the form params exist, the accounts loaded successfully and
        // the base class accepted the form. Any false keeps the screen waiting.
        if (formParams == null || !accountsHelper.isAccountLoadedSuccessfully() || !super.checkForm()) {
            return false;
        }
        // Applies the form's current currency to the controls before the optional extras are
        // added.
        currencyChange(formLayout.getCurrency());
        Context c = getContext();
        // With no context or no accounts control, the form counts as ready without the category
        // spinner, cross services or template settings.
        if (c == null) {
            return true;
        }
        if (formLayout.getAccountsControl() == null) {
            return true;
        }
        if (formParams.isCanChangePfmCategory()) {
            pfmSpinner = new PfmCategoriesSpinner(c);
            formLayout.addToLayout(pfmSpinner);
            pfmSpinner.setTarget(this, R.string.category_of_expense, false);
            pfmSpinner.setPfmCategoryCode(formParams.getPfmCategoryCode());
        }
        // Template settings are offered only when the server allows saving a template and the
        // screen is not editing an existing template's properties.
        if (formParams.isCanSaveTemplate() && !isOnlyChangeParam()) {
            String templateValue = null;
            TemplateServiceSettings serviceSettings = null;
            // The old control's created-template value and service settings are carried into the
            // new control, so a rebuilt form keeps what the user chose.
            if (templateSettingsControl != null) {
                templateValue = templateSettingsControl.isCreatedTemplateValue();
                serviceSettings = templateSettingsControl.getTemplateServiceSettings();
            }
            BankSettings bankSettings = BanksHelper.getSelectedBankSettings();
            if (bankSettings != null && bankSettings.isCrossServiceOfferEnabled()) {
                List<CrossService> crossServices = formParams.getCrossServices();
                if (crossServices != null && !crossServices.isEmpty()) {
                    // The horizontal list snaps one card at a time through PagerSnapHelper. Side
                    // padding with setClipToPadding(false) lets the neighbouring cards show at the
                    // edges.
                    crossServiceList = new RecyclerView(getContext());
                    crossServiceAdapter = new CrossServiceAdapter(this);
                    crossServiceList.setAdapter(crossServiceAdapter);
                    new PagerSnapHelper().attachToRecyclerView(crossServiceList);
                    int paddingHorizontal = c.getResources()
                            .getDimensionPixelSize(R.dimen.padding_cross_service_item);
                    crossServiceList.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                    crossServiceList.setClipToPadding(false);
                    crossServiceList.setLayoutManager(new LinearLayoutManager(
                            getContext(),
                            RecyclerView.HORIZONTAL,
                            false));
                    crossServiceAdapter.setItems(
                            (ArrayList<CrossService>) crossServices);
                    // The sum preset in the server's order form, or null when there is none, is
                    // given to the adapter before the selected card is looked up.
                    Double sum = null;
                    if (formParams.getOrderForm() != null) {
                        sum = formParams.getOrderForm().getSum();
                    }
                    crossServiceAdapter.setSum(sum);
                    if (crossServiceList != null && crossServiceAdapter != null) {
                        int position = crossServiceAdapter.getSelectedPosition();
                        // With no item selected, nothing is scrolled.
                        if (position != CrossServiceAdapter.NO_ONE_SELECTED) {
                            crossServiceList.smoothScrollToPosition(position);
                        }
                    }
                    formLayout.addToLayout(crossServiceList);
                }
            }
            // The control is told whether this screen is the FPS form.
            templateSettingsControl = new TemplateSettingsControl(c, this instanceof FpsFragment);
            templateSettingsControl.addValidator(Validator.REQUIRED_VALIDATOR);
            formLayout.addToLayout(templateSettingsControl);
            templateSettingsControl.setFragment(this);
            templateSettingsControl.setCreatedNewTemplate(templateValue, serviceSettings);

            // Hook after the template control is added. The base implementation does nothing.
            checkTemplateSettingsVisibility();
        }
        return true;
    }

    /**
     * Empty here. Subclasses override it to show or hide the template settings.
     */
    protected void checkTemplateSettingsVisibility() {
    }

    @Override
    public void setTitle() {
        String title = getTemplateName();
        // The edit-properties title wins. Otherwise the order's template name is used, and with no
        // template, the subclass title.
        title = isOnlyChangeParam() ?
                getString(R.string.edit_properties) :
                title != null ?
                        title :
                        getTitleName();
        setTitle(title);
    }

    @Override
    protected void onFormCreated() {
        // Shows the server's info block inside the scroll view, or nothing when the params are
        // missing.
        UiUtils.setInfoBlock(
                formParams == null ? null : formParams.getInfoBlock(),
                viewsState.getContent().findViewById(R.id.scroll));
        if (isOnlyChangeParam()) {
            // In change-only mode, the action button saves instead of paying.
            viewsState.setBtnText(R.string.bar_save);
        }
        // For commission forms, the amount field gets its handler and a commission line is added.
        // With an order already given, the fields are prefilled, so the form is validated and the
        // commission is fetched at once.
        if (hasCommissionType()) {
            TextboxControl amountControl = getAmountControl();
            if (amountControl != null) {
                amountControl.createHandler();
            }
            commissionTextView = formLayout.addCommissionText();
            if (order != null) {
                validate();
                commissionChanged();
            }
        }

        // A field tagged AMOUNT_FOR_CROSS_SERVICE pushes each new amount into the cross-service
        // adapter and scrolls to the card the adapter reports as selected.
        View crosserviceAmountVew = formLayout.findViewWithTag(AMOUNT_FOR_CROSS_SERVICE);
        if (crosserviceAmountVew instanceof TextboxControl) {
            TextboxControl crossServiceAmount = (TextboxControl)crosserviceAmountVew;
            crossServiceAmount.setCallable(() -> {
                Double sum = crossServiceAmount.getDoubleValue();
                if (crossServiceAdapter != null) {
                    crossServiceAdapter.setSum(sum);
                }
                if (crossServiceList != null && crossServiceAdapter != null) {
                    int position = crossServiceAdapter.getSelectedPosition();
                    if (position != CrossServiceAdapter.NO_ONE_SELECTED) {
                        crossServiceList.smoothScrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Collects the service codes of the cross-service cards the user selected, in adapter order.
     * The list is empty when no carousel was built.
     */
    protected ArrayList<String> getSrvCodes() {
        ArrayList<String> srvCodes = new ArrayList<>();
        if (crossServiceAdapter != null) {
            for (CrossService crossService : crossServiceAdapter.getItems()) {
                if (crossService.isSelected()) {
                    srvCodes.add(crossService.getSrvCode());
                }
            }
        }
        return srvCodes;
    }


    protected TextboxControl getAmountControl() {
        return null;
    }

    // обновить комиссию
    @Override
    public void commissionChanged() {
        // A commission is requested only for commission forms whose fields currently have no
        // error, and only when a subclass supplies the amount control.
        if (hasCommissionType() && !formLayout.hasError()) {
            TextboxControl amountControl = getAmountControl();
            if (amountControl == null) {
                return;
            }
            // An empty amount clears the commission text instead of sending a request.
            if (TextUtils.isEmpty(amountControl.getValue())) {
                setRequestData(null);
                return;
            }
            Request request = createRequest();
            // The same request as the payment, marked with commission type "UP" and handled by
            // GetCommissionListener.
            if (request instanceof IPayRequest) {
                ((IPayRequest) request).setCommissionType("UP");
            }
            // The request is skipped when an equal one is already in requestList, so repeated
            // change events do not send duplicate calculations.
            if (request != null && !requestList.contains(request)) {
                sendRequest(request.addListener(new GetCommissionListener(this)), false);
            }
        }
    }


    @Override
    public void onChangeEvent(String changeId, boolean isUserAction) {
        // Any change of a form control recalculates the commission.
        commissionChanged();
    }


    @Override
    public boolean stealNextAction(boolean isOnEditorAction) {
        return formLayout.stealNextAction(isOnEditorAction, getActivity());
    }

    // форма во время изменений и пересоздания контролов (не валидация)
    @Override
    public boolean isUpdatingForm() {
        return formLayout.isUpdating();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.templates_title:
                // Toggles the template strip. When it is visible, the arrow turns from -180 to 0
                // degrees and the list is hidden; when hidden, the arrow turns from 0 to -180 and
                // the list is shown.
                boolean tlV = templatesList.getVisibility() == View.VISIBLE;
                ObjectAnimator arrowOA = ObjectAnimator.ofFloat(v.findViewById(R.id.arrow),
                        "rotation", !tlV ?
                                0f :
                                -180f,
                        tlV ?
                                0f :
                                -180f);
                arrowOA.start();
                templatesList.setVisibility(!tlV ?
                        View.VISIBLE :
                        View.GONE);
                break;
            default:
                // Any other click is the action or save button. Only save_btn makes the request a
                // save-only one.
                onlySaveTemplate = v.getId() == R.id.save_btn;
                UiUtils.hideKeyboard(getActivity());
                onBtnClick();
        }
    }

    /**
     * Handles a successful payment, save or edit response. It refreshes the form that opened an
     * edit, asks for temporary card removal on card-to-card forms, then opens the confirmation
     * screen.
     */
    protected static class ConfirmPaymentListener extends OverContentRequestListener<DataDroidFragment> {

        ConfirmPaymentListener(DataDroidFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle dataBundle) {
            // In change-only mode, the target fragment is the payment form that opened the edit.
            // It clears its form and refetches its params, so it shows the changed template.
            if (fragment instanceof PaymentFragment && ((PaymentFragment) fragment).isOnlyChangeParam()) {
                androidx.fragment.app.Fragment target = fragment.getTargetFragment();
                if (target instanceof PaymentFragment) {
                    PaymentFragment pF = (PaymentFragment) target;
                    pF.formLayout.clearForm();
                    pF.formParams = null;
                    pF.checkFormParams();
                }
            }
            // The completed operation under "op_inf" tells whether the payment was made from a
            // template. Without it, byTemplate is false.
            CompletedOperation operation = dataBundle.getParcelable("op_inf");
            boolean byTemplate = operation != null && operation.isByTemplate();

            sendDeletingCardRequest(byTemplate);
            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(dataBundle, fragment, true), null);
        }

        private void sendDeletingCardRequest(boolean byTemplate) {
            // Only card-to-card forms ask the shared CardWebViewModel of the activity to remove
            // the card.
            if (fragment instanceof C2cFragment) {
                CardWebViewModel viewModel =
                        ViewModelProviders.of(fragment.getActivity()).get(CardWebViewModel.class);
                viewModel.sendDeletingCardRequest((C2cFragment) this.fragment, byTemplate);
            }
        }
    }

    @Override
    protected RequestListener getVerifyListener() {
        return new ConfirmPaymentListener(this);
    }

    @Override
    protected boolean validate() {
        // Names are trimmed first, so names made only of spaces fail the required validator.
        if (templateSettingsControl != null) {
            templateSettingsControl.trimNames();
        }
        return super.validate();
    }



    @Override
    public void sendActionRequest() {
        Request request = createRequest();
        // An equal request already in requestList is not sent again.
        if (request != null && !requestList.contains(request)) {
            // Pay requests get the template name, the save-only and change-only flags, and whether
            // the form has a commission.
            if (request instanceof IPayRequest) {
                ((IPayRequest) request).setParams(
                        getCreatedTemplateName(),
                        onlySaveTemplate,
                        isOnlyChangeParam(),
                        hasCommissionType());
            }
            sendRequest(request.addListener(getVerifyListener()));
        }
    }

    @Override
    public String getConfirmMessage() {
        // Save-only wins over change-only, and any other action is a completed payment.
        return getString(onlySaveTemplate ?
                R.string.template_successfully_saved :
                isOnlyChangeParam() ?
                        R.string.edit_properties_successfully :
                        R.string.pay_complete);
    }

    protected AccountsRequestHelper getAccountsHelper(Bundle bundle) {
        return new AccountsRequestHelper(this, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper is null before onCreateView, so state can be saved before any view exists.
        if (accountsHelper != null) {
            accountsHelper.saveState(outState);
        }
        outState.putParcelable(FORM_PARAMS, formParams);
        outState.putBoolean(SAVE_TEMPLATE, onlySaveTemplate);
    }

    @Override
    public void accountsLoaded(int error) {
        // Zero means success and lets checkForm build the form. Any other code replaces the form
        // with an empty state and hides the action button.
        if (error == 0) {
            checkForm();
        } else {
            viewsState.setEmptyShow(error);
            viewsState.setEmptyImage(R.drawable.empty_payments);
            viewsState.setBtnHide();
        }
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public void onScreenView() {
        Bundle args = getArguments();
        // The screen name comes from the original ORDER argument, not from a template clicked
        // later. A template's icon type selects the name; otherwise the subclass name is used.
        Order order = args == null ? null : args.getParcelable(ORDER);
        String iconType = order != null ? order.getTemplateIconType() : null;
        Analytics.onScreenView(iconType != null ?
                AnalyticsUtils.getNameByIconType(iconType) :
                getAnalyticsScreenName(),
                getAnalyticsCategory());
    }

    protected abstract String getAnalyticsCategory();

    protected abstract String getAnalyticsScreenName();

    @Override
    public void currencyChange(Currency currency) {
        formLayout.currencyChange(currency);
    }

    @Override
    public void addOtherCard(B2PCard card, int cardId) {
        accountsHelper.addOtherCard(card, cardId);
    }

    @Override
    public String getNavigationTag() {
        String nT = super.getNavigationTag();
        Bundle bundle = getArguments();
        // Change-only screens get a separate tag: a base tag "X" becomes "Xchtmpps", so they can
        // sit beside the normal form.
        return bundle == null || !bundle.getBoolean(CHANGE_TEMPLATE_PARAMS) ?
                nT :
                nT + CHANGE_TEMPLATE_PARAMS;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_btn:
                // The order can be cast to Template here because the edit item is inflated only
                // when the order is an editable Template.
                innerClick(TemplateSettingsFragment.newInstance(((Template) order), this));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit item is hidden in lite mode, in change-only mode and for orders that are not
        // editable templates.
        if (!FakturaApp.isLiteMode() && !isOnlyChangeParam() && order instanceof Template
                && ((Template) order).isEditable()) {
            inflater.inflate(R.menu.menu_edit, menu);
        }
    }

    @Override
    public void onPfmCategoryChanged(PfmCategory pfmCategory) {
        // The chosen category is shown in the spinner and written into formParams, which
        // onSaveInstanceState saves.
        if (pfmSpinner != null) {
            pfmSpinner.setPfmCategory(pfmCategory);
        }
        if (formParams != null) {
            formParams.setPfmCategoryCode(pfmCategory.getCode());
        }
    }

    /**
     * Routes the commission response to this fragment's setRequestData, setRequestError and
     * cancelRequest.
     */
    protected static class GetCommissionListener extends OverViewRequestListener<PaymentFragment> {
        public GetCommissionListener(PaymentFragment fragment) {
            super(fragment);
        }

        @Override
        protected OverViewRequestListener.IView getView() {
            return fragment;
        }
    }

    @Override
    public void setRequestData(String data) {
        // commissionTextView is created in onFormCreated for commission forms only, and these
        // callbacks come from commission requests.
        commissionTextView.setText(data);
    }

    @Override
    public void setRequestError(String error) {
        commissionTextView.setText(error);
    }

    @Override
    public void cancelRequest() {
        // A cancelled calculation shows the generic commission error text.
        commissionTextView.setText(R.string.commission_error);
    }
}
