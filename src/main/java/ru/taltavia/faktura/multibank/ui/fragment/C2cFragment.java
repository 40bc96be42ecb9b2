/*
 * Card-to-card transfer screen built on PaymentFragment's hooks. It names the order type C2C,
 * turns on commission handling and supplies the form and the request. The form holds a payer
 * combobox, a recipient combobox and an amount textbox. When orderForm exists, the payer and sum
 * are refilled from it, while the recipient always starts empty. createRequest then hands the
 * filled formLayout to the transfer request together with the template id, category code and
 * service codes.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.TransferToOtherAccountRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Order;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.ValidateControl;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class C2cFragment extends PaymentFragment {

    private static final String AMOUNT = "amount";

    @Override
    protected Order.Type getOrderType() {
        return Order.Type.C2C;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.card_to_card);
    }

    @Override
    protected boolean hasCommissionType() {
        return true;
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        formLayout.addAccountsControl(Field.newCombobox("from", R.string.payer_card, AccountComboboxType.PAYMENT,
                orderForm == null ? null : orderForm.getFrom(), order != null), this);
        formLayout.addAccountsControl(Field.newCombobox("to", R.string.card_recipient, AccountComboboxType.PAYMENT,
                null, order != null), this);
        formLayout.addTextbox(Field.newTextbox(AMOUNT, R.string.payment_sum, R.string.empty,
                orderForm == null ? null : orderForm.getSumS(), true, true, true), this);
        // The action button is labelled for paying only after all three controls were added
        // without a NoPayAccountsException.
        viewsState.setBtnText(R.string.btn_pay);
    }

    @Override
    protected TextboxControl getAmountControl() {
        // Looks the control up by the same AMOUNT key that createForm uses; null comes back if
        // that key holds a different control type.
        ValidateControl amount = formLayout.getValidateControl(AMOUNT);
        return amount instanceof TextboxControl ? (TextboxControl) amount : null;
    }

    @Override
    protected Request createRequest() {
        // The order type's enum name, here C2C, is sent as the request's type string.
        return new TransferToOtherAccountRequest(getOrderType().name(), formLayout, getTemplateId(),
                getPfmCategoryCode(), getSrvCodes());
    }

    @Override
    protected String getAnalyticsCategory() {
        return Analytics.Category.TRANSFERS;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_c2c";
    }
}
