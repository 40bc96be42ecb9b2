package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.model.Currency;

/**
 * Scanner of payment QR codes shown inside a payment form; this code has only its host contract.
 */
public abstract class QrScannerFragment extends BaseFragment {

    /** The payment form the scanner fills. */
    public interface ChildHost {
        Currency getCurrentCurrency();

        /** A field was filled from the code. */
        void onTableChangeEvent(String reqKey);
    }
}
