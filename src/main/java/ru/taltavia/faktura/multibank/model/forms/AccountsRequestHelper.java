/*
 * Loads and caches the user's accounts for a payment form host, along with a list of extra cards
 * added during the session. It saves and restores both through a Bundle. The host must also be a
 * DataDroidFragment and a Fragment, because requests are sent and pages opened by casting it. Once
 * the host calls checkAccounts, it gets accountsLoaded with 0 or an error string resource.
 * AccountsControl then reads accounts and cards from here, and adding or deleting a card refills
 * the control that opened the add-card page.
 */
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
import ru.taltavia.faktura.multibank.ui.fragment.C2cFragment;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.card_webview.CardWebViewFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class AccountsRequestHelper {

    public interface TemplateHost {
        void accountsLoaded(int error);

        AccountsRequestHelper getAccountsRequestHelper();

        boolean isOnlyChangeParam();
    }

    /**
     * Bundle keys used by saveState and the constructor.
     */
    private static final String ACCOUNTS = "arh_accounts";
    private static final String OTHER_CARDS = "arh_other_cards";

    private final TemplateHost host;
    /**
     * Null until a request succeeds or a saved state supplies it. isAccountLoadedSuccessfully
     * depends on this.
     */
    private AccountsInfo accountsInfo;
    private ArrayList<B2PCard> otherCards;
    /**
     * Set only by openAddCardPage, so card changes refill the control only after that page was
     * opened from it.
     */
    private AccountsControl control;
    /**
     * Guards against sending a second request while one is in flight.
     */
    private boolean loading;

    public AccountsRequestHelper(TemplateHost host, Bundle savedState) {
        this.host = host;
        accountsInfo = savedState == null ? null : savedState.getParcelable(ACCOUNTS);
        otherCards = savedState == null ? null : savedState.getParcelableArrayList(OTHER_CARDS);
        // Guarantees a non-null list, because getOtherCards and the add and delete methods use it
        // directly.
        if (otherCards == null) {
            otherCards = new ArrayList<>();
        }
    }

    /**
     * With cached accounts the host is told at once with error 0. Otherwise a single request is
     * started, and calls made while it runs do nothing.
     */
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

    List<Account> getAccounts() {
        List<Account> accounts = accountsInfo == null ? null : accountsInfo.getAccounts();
        // Absent data turns into an empty list, so AccountsControl finds no entries and throws
        // NoPayAccountsException.
        return accounts == null ? new ArrayList<>() : accounts;
    }

    List<B2PCard> getOtherCards() {
        return otherCards;
    }

    public void addOtherCard(B2PCard card, int cardId) {
        if (card == null) {
            return;
        }
        otherCards.add(card);
        if (control != null) {
            // Refills the control and selects the new card by its id.
            control.fill(card.getId());
        }
    }

    public void dellOtherCard(B2PCard card) {
        // Cards with a null id are never removed. After a removal the current value is reselected
        // if it is still present, otherwise the first entry.
        if (otherCards.removeIf(c -> c.getId() != null && c.getId().equals(card.getId())) && control != null) {
            control.fill(control.getValue());
        }
    }

    /**
     * The control is remembered so addOtherCard can refill it. The page is added on top of the
     * container with a back-stack entry. commitAllowingStateLoss lets the transaction go through
     * even after the host's state was saved.
     */
    void openAddCardPage(AccountsControl control) {
        this.control = control;
        ((Fragment) host).getParentFragmentManager().beginTransaction()
                .add(R.id.fragment_container, CardWebViewFragment.newInstance(new AddCardPage(
                        !"to".equals(control.getReqKey()), false, true), Integer.MAX_VALUE, host instanceof C2cFragment))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private class AccountsListener extends EmptyRequestListener {

        /**
         * Clears the in-flight flag and drops the request from the fragment's list. The host is
         * notified only if the fragment is still attached, so a detached fragment is not called
         * back.
         */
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
            // A reply without a product response counts as an error. That leaves accountsInfo
            // null, so a later checkAccounts sends a new request.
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
