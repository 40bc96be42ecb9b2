/*
 * Formats the commission from a response's commission object into localized text that shows the
 * amount and the currency code.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class CommissionInfo {

    private final OrderForm.Commission commission;

    public CommissionInfo(JSONObject response) {
        commission = new OrderForm.Commission(response.optJSONObject("commission"));
    }

    @Override
    public String toString() {
        Currency currency = commission.getCommissionCurrency();
        // A null currency is shown as an empty code.
        return FakturaApp.getAppContext().getString(R.string.commission_info,
                NumberUtils.formatSum(commission.getCommissionAmount()), currency == null ? "" : currency.getCode());
    }
}
