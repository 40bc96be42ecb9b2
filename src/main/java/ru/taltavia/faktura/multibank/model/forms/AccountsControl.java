/*
 * Spinner control that lists the user's accounts, with their cards and saved external cards in
 * payment mode. The host's AccountsRequestHelper supplies these, and the control reports the
 * selected id as its value. It tells a currency-aware host when the selected currency changes, and
 * opens the add-card page when the trailing entry is picked.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class AccountsControl extends ValidateControl implements AdapterView.OnItemSelectedListener {

    private final AccountsRequestHelper.TemplateHost host;
    private final AccountsRequestHelper helper;
    private final Spinner spinner;
    /**
     * labels, values and currencies are parallel lists. In payment mode labels has one extra
     * trailing entry, the add-card item, which has no value or currency.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private final List<Currency> currencies = new ArrayList<>();
    /**
     * Index into values and currencies. It is kept in range by fill and by onItemSelected.
     */
    private int selected;

    public AccountsControl(Context context, Field field, AccountsRequestHelper.TemplateHost host)
            throws NoPayAccountsException {
        super(context, field, null);
        this.host = host;
        helper = host.getAccountsRequestHelper();
        spinner = new Spinner(context);
        setInput(spinner);
        fill(this.field.getValue());
        // An empty list means there is nothing to pay from, so the control is not created at all.
        if (values.isEmpty()) {
            throw new NoPayAccountsException();
        }
        // The listener is registered only after the first fill and selection.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Rebuilds all three lists from the helper's current data and reselects the entry whose value
     * equals select, or the first one. The helper calls it again after a card is added or removed.
     */
    void fill(String select) {
        labels.clear();
        values.clear();
        currencies.clear();
        boolean payment = field.getAccountType() == AccountComboboxType.PAYMENT;
        for (Account account : helper.getAccounts()) {
            String number = account.getNumber();
            // Label is name, a bullet, the last four digits, the formatted balance and the
            // currency. Math.max guards short numbers: "12345678" shows "5678", while "123" shows
            // whole.
            add(account.getName() + " •" + number.substring(Math.max(0, number.length() - 4)) + "  "
                    + NumberUtils.formatSum(account.getBalance()) + " " + account.getCurrency(),
                    number, account.getCurrency());
            // Cards under an account's limits are listed only in payment mode, and each one takes
            // its parent account's currency.
            for (Account.Limit limit : payment ? account.getLimits() : new ArrayList<Account.Limit>()) {
                for (Card card : limit.getCards()) {
                    add(card.getName() + " •" + card.getLast4Pan(), card.getId(), account.getCurrency());
                }
            }
        }
        if (payment) {
            for (B2PCard card : helper.getOtherCards()) {
                // Saved external cards are always tagged with RUB.
                add(card.getPanMask(), card.getId(), Currency.RUB);
            }
            // The add-card label is appended without a value, which is what onItemSelected uses to
            // recognise it.
            labels.add(getContext().getString(R.string.add_card));
        }
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        // indexOf gives -1 for an unknown or null select, and Math.max turns that into the first
        // entry.
        selected = Math.max(0, values.indexOf(select));
        spinner.setSelection(selected);
    }

    private void add(String label, String value, Currency currency) {
        labels.add(label);
        values.add(value);
        currencies.add(currency);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position past the values can only be the add-card item. The old selection is restored
        // so the spinner never rests on it, and then the add-card page opens.
        if (position >= values.size()) {
            spinner.setSelection(selected);
            helper.openAddCardPage(this);
        } else if (position != selected) {
            selected = position;
            // Only a real change of selection notifies the host, and only if the host handles
            // currency changes.
            if (host instanceof Currency.FormHost) {
                ((Currency.FormHost) host).currencyChange(getCurrency());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public String getValue() {
        return values.isEmpty() ? null : values.get(selected);
    }

    public Currency getCurrency() {
        return currencies.isEmpty() ? null : currencies.get(selected);
    }

    public void setBigTitle() {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
}
