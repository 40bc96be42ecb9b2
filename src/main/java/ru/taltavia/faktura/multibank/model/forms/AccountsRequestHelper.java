package ru.taltavia.faktura.multibank.model.forms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.EmptyRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AccountsRequest;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.AddCardPage;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Loads the user's accounts and cards for a form's accounts control (once per screen, kept in the
 * saved state) and keeps the cards added through the bank's page.
 */
public class AccountsRequestHelper {

    /** The payment form (a DataDroidFragment) the accounts are loaded for. */
    public interface TemplateHost {
        /** @param error 0 when the accounts are loaded, else the string resource of the error */
        void accountsLoaded(int error);

        AccountsRequestHelper getAccountsRequestHelper();

        boolean isOnlyChangeParam();
    }

    private static final String ACCOUNTS = "arh_accounts";
    private static final String OTHER_CARDS = "arh_other_cards";

    private final TemplateHost host;
    private AccountsInfo accountsInfo;
    private ArrayList<B2PCard> otherCards;
    private AccountsControl control;
    private boolean loading;

    public AccountsRequestHelper(TemplateHost host, Bundle savedState) {
        this.host = host;
        accountsInfo = savedState == null ? null : savedState.getParcelable(ACCOUNTS);
        otherCards = savedState == null ? null : savedState.getParcelableArrayList(OTHER_CARDS);
        if (otherCards == null) {
            otherCards = new ArrayList<>();
        }
    }

    /** Tells the host at once when the accounts are there; otherwise loads them. */
    public void checkAccounts() {
        if (accountsInfo != null) {
            host.accountsLoaded(0);
        } else if (!loading) {
            loading = true;
            ((DataDroidFragment) host).sendRequest(new AccountsRequest().addListener(new AccountsListener()));
        }
    }

    public boolean isAccountLoadedSuccessfully() {
        return accountsInfo != null;
    }

    public void saveState(Bundle outState) {
        outState.putParcelable(ACCOUNTS, accountsInfo);
        outState.putParcelableArrayList(OTHER_CARDS, otherCards);
    }

    /** Never null. */
    List<Account> getAccounts() {
        List<Account> accounts = accountsInfo == null ? null : accountsInfo.getAccounts();
        return accounts == null ? new ArrayList<>() : accounts;
    }

    List<B2PCard> getOtherCards() {
        return otherCards;
    }

    void setControl(AccountsControl control) {
        this.control = control;
    }

    /** A card came back from the bank's page: it is offered and selected in the accounts control. */
    public void addOtherCard(B2PCard card, int cardId) {
        if (card == null) {
            return;
        }
        otherCards.add(card);
        if (control != null) {
            control.fill(card.getId());
        }
    }

    /** The card was deleted at the bank ("dell" sic). */
    public void dellOtherCard(B2PCard card) {
        if (otherCards.removeIf(c -> c.getId() != null && c.getId().equals(card.getId())) && control != null) {
            control.fill(control.getValue());
        }
    }

    /**
     * Opens the bank's page that adds a payer's card, saved at the bank. The page goes over the
     * form, which stays added, so that the card comes back through addOtherCard.
     */
    void openAddCardPage() {
        ((Fragment) host).getParentFragmentManager().beginTransaction()
                .add(R.id.fragment_container, CardWebViewFragment.newInstance(new AddCardPage(true, false, true)))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private class AccountsListener extends EmptyRequestListener {

        private void done(Request request, int error) {
            loading = false;
            DataDroidFragment fragment = (DataDroidFragment) host;
            fragment.getRequestList().remove(request);
            if (fragment.isAdded()) {
                host.accountsLoaded(error);
            }
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            accountsInfo = resultData.getParcelable(AccountsRequest.PRODUCT_RESPONSE);
            done(request, accountsInfo == null ? R.string.accounts_error : 0);
        }

        @Override
        public void onRequestConnectionError(Request request, String error) {
            done(request, R.string.accounts_error);
        }

        @Override
        public void onRequestDataError(Request request) {
            done(request, R.string.accounts_error);
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException exception) {
            done(request, R.string.accounts_error);
        }
    }
}
