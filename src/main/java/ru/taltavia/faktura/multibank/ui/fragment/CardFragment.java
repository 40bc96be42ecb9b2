/*
 * Card details screen. It finds one card by the account number and PAN tail given in its
 * arguments, then shows the card's title, account, loyalty categories and wallet tokenization
 * state. Loading goes through an accounts request, and the result arrives in endSearchCard, which
 * fills the views, starts a loyalty-category request when the card has a loyalty id and refreshes
 * the token state. Token lookups and provisioning run on plain background threads and hand results
 * back through one main-thread Handler, checking that the view or fragment is still there. A local
 * broadcast receiver, live from onStart to onStop, hides the promo banner or refreshes the token
 * state.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardHost;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SearchCardInAccountsListner;
import ru.taltavia.faktura.multibank.api.datadroid.request.AccountsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.CardTokenizationDataRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoyaltyCategoriesRequest;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.api.tapandpay.CardTokenizationData;
import ru.taltavia.faktura.multibank.model.BannerContainer;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.LoyaltyCategories;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.service.RequestService;

public class CardFragment extends DataDroidFragment implements SearchCardHost, AndroidPayApi.Host,
        BonusCategoriesFragment.OnChaneCategories {

    private static final String ACCOUNT_NUMBER = "account_number";
    private static final String PAN_TAIL = "pan_tail";
    /**
     * Sentinel passed to getActiveWalletId; when the call returns this same value, the
     * provisioning thread stops without an error dialog.
     */
    private static final String WALLET_CREATING = "";

    /**
     * Posts background-thread results back onto the UI thread, where views may be touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ViewState viewState;
    private Card card;
    private LoyaltyCategories categories;
    /**
     * Number of the latest token-state lookup; only the lookup whose number still matches shows
     * its result, so an older lookup that finishes late cannot overwrite a newer one.
     */
    private int stateQuery;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onStart has just two actions, so any intent that is not the
            // hide-banner action is the wallet change callback.
            if (BannerContainer.ACTION_HIDE_ANDROID_BANNER.equals(intent.getAction())) {
                show(R.id.card_pay_promo, false);
            } else {
                updateTokenState();
            }
        }
    };

    public static CardFragment newInstance(String accountNumber, String panTail) {
        CardFragment f = new CardFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_NUMBER, accountNumber);
        args.putString(PAN_TAIL, panTail);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the wallet API is set up before the first card lookup and
        // before any click can reach it.
        AndroidPayApi.init(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        viewState = new ViewState(view, savedInstanceState, true);
        view.findViewById(R.id.card_props).setOnClickListener(v -> {
            AccountPropsFragment props = new AccountPropsFragment();
            Bundle args = new Bundle();
            args.putParcelable("product_info_key", card.getAccount());
            props.setArguments(args);
            innerClick(props);
        });
        view.findViewById(R.id.card_bonus).setOnClickListener(v -> innerClick(BonusCategoriesFragment
                .newInstance(categories, card.getLoyaltyId(), card.getId(), this, false)));
        view.findViewById(R.id.card_pay_add).setOnClickListener(v -> provisionCardToAndroid());
        view.findViewById(R.id.card_pay_promo_close).setOnClickListener(v -> {
            AndroidPayApi.closePromo();
            show(R.id.card_pay_promo, false);
        });
        // Each view creation starts a fresh lookup, so a screen rebuilt from the back stack
        // reloads its card.
        loadCard();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(AndroidPayApi.CHANGE_CALLBACK);
        filter.addAction(BannerContainer.ACTION_HIDE_ANDROID_BANNER);
        // Registered only while started; onStop unregisters the same receiver instance, so the two
        // calls must stay paired.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.card_screen);
    }

    private void loadCard() {
        // Sent with the progress state on, through DataDroidFragment.sendRequest.
        sendRequest(new AccountsRequest().addListener(new SearchCardInAccountsListner(this)));
    }

    @Override
    public String getAccountNumber() {
        return requireArguments().getString(ACCOUNT_NUMBER);
    }

    @Override
    public String getPanTail() {
        return requireArguments().getString(PAN_TAIL);
    }

    @Override
    public void endSearchCard(Card found) {
        // The result is stored even when null, so updateTokenState and provisionCardToAndroid then
        // return early.
        card = found;
        if (found == null) {
            viewState.setEmptyShow(R.string.card_not_found);
            return;
        }
        // The title falls back to the card type's enum name when the card name is empty, followed
        // by the last four PAN digits; the account line repeats the account number from the
        // arguments.
        View view = requireView();
        ((TextView) view.findViewById(R.id.card_title)).setText(getString(R.string.card_name,
                TextUtils.isEmpty(found.getName()) ? found.getType().name() : found.getName(), found.getLast4Pan()));
        ((TextView) view.findViewById(R.id.card_account)).setText(getString(R.string.card_account, getAccountNumber()));
        // A loyalty id of 0 means no loyalty programme: the bonus row is hidden and no category
        // request is sent.
        boolean loyalty = found.getLoyaltyId() != 0;
        show(R.id.card_bonus, loyalty);
        if (loyalty) {
            // false keeps the category load from switching the already-filled card screen to its
            // progress state.
            sendRequest(new LoyaltyCategoriesRequest(found.getId()).addListener(new CategoriesListener(this)), false);
        }
        updateTokenState();
    }

    @Override
    public void onChangeCategories(LoyaltyCategories loyaltyCategories) {
        // Stored before the view check, so a bonus screen opened later gets the latest categories
        // even if this update arrived while the view was gone.
        categories = loyaltyCategories;
        View view = getView();
        if (view == null) {
            return;
        }
        // Only active categories are listed, joined by a comma; for example, two active out of
        // three give "A, B", and none active shows the none string instead.
        List<String> active = new ArrayList<>();
        for (LoyaltyCategories.Category category : categories.getCategories()) {
            if (category.isActive()) {
                active.add(category.getName());
            }
        }
        TextView text = view.findViewById(R.id.card_categories);
        text.setText(getString(R.string.card_categories, active.isEmpty()
                ? getString(R.string.card_categories_none) : TextUtils.join(", ", active)));
        text.setVisibility(View.VISIBLE);
    }

    private void updateTokenState() {
        final Card c = card;
        if (c == null) {
            return;
        }
        // Incremented on the calling thread before the worker starts. If lookup 1 and lookup 2
        // overlap and lookup 1 finishes last, its query 1 no longer equals stateQuery 2, so its
        // result is dropped.
        final int query = ++stateQuery;
        new Thread(() -> {
            // The status call runs off the main thread; the local copy fixes which card is checked
            // even if card is reassigned meanwhile.
            final int state = AndroidPayApi.getFullTokenStatus(c);
            main.post(() -> {
                // A null view means the view was destroyed while the thread ran, so nothing is
                // drawn.
                if (query == stateQuery && getView() != null) {
                    showTokenState(state);
                }
            });
        }).start();
    }

    /**
     * The text is chosen in priority order: already tokenized, can be added, wallet unavailable,
     * otherwise error. The add button needs canTokenize, and the promo needs both canTokenize and
     * isPromoVisible.
     */
    private void showTokenState(int state) {
        ((TextView) requireView().findViewById(R.id.card_pay_state)).setText(AndroidPayApi.isTokenized(state)
                ? R.string.card_pay_added : AndroidPayApi.canTokenize(state) ? R.string.card_pay_can_add
                : state == AndroidPayApi.TOKEN_STATE_UNAVAILABLE ? R.string.card_pay_unavailable : R.string.card_pay_error);
        show(R.id.card_pay_add, AndroidPayApi.canTokenize(state));
        show(R.id.card_pay_promo, AndroidPayApi.canTokenize(state) && AndroidPayApi.isPromoVisible());
    }

    /**
     * Does nothing when the view is gone, so async callbacks and the receiver can call it at any
     * time.
     */
    private void show(int id, boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void provisionCardToAndroid() {
        final Card c = card;
        if (c == null) {
            return;
        }
        // The wallet calls and the blocking syncCall both run on this background thread; started
        // tracks whether the push of the tokenize request began.
        new Thread(() -> {
            boolean started = false;
            try {
                String walletId = AndroidPayApi.getActiveWalletId(WALLET_CREATING);
                // The sentinel leaves the thread through this return, before the started check
                // below, so no dialog appears.
                if (WALLET_CREATING.equals(walletId)) {
                    return;
                }
                // A null wallet id skips the server request, and started stays false, so the error
                // dialog is shown.
                if (walletId != null) {
                    Bundle data = RequestService.syncCall(new CardTokenizationDataRequest(c.getId(), walletId,
                            AndroidPayApi.getStableHardwareId()));
                    started = AndroidPayApi.pushTokenizeRequest(c.getName(), c.getLast4Pan(), AndroidPayApi.getCardNetwork(c),
                            AndroidPayApi.getTsp(c), (CardTokenizationData) data.getSerializable(CardTokenizationDataRequest.URL));
                }
            } catch (ConnectionException | DataException | CustomRequestException e) {
                // started stays false: the error dialog below
            }
            // A successful start shows nothing here; provisionToAndroidSuccess reloads the card
            // when it is called.
            if (!started) {
                main.post(() -> {
                    // isAdded guards against the fragment being detached while the thread ran,
                    // since the builder needs its context and parent fragment manager.
                    if (isAdded()) {
                        SimpleDialogFragment.createBuilder(this).setMessage(R.string.add_to_android_pay_error).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void provisionToAndroidSuccess() {
        // Reloads the card so the screen, including its token state, is rebuilt from fresh data.
        loadCard();
    }

    /**
     * Passes the LoyaltyCategories parcel stored under LoyaltyCategoriesRequest.URL in the result
     * Bundle to onChangeCategories.
     */
    private static class CategoriesListener extends OverContentRequestListener<CardFragment> {

        CategoriesListener(CardFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.onChangeCategories(bundle.getParcelable(LoyaltyCategoriesRequest.URL));
        }
    }
}
