/*
 * Abstract QR scanner base that declares the host contract for currency lookup and table-change
 * callbacks.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import ru.taltavia.faktura.multibank.model.Currency;

public abstract class QrScannerFragment extends BaseFragment {

    public interface ChildHost {
        Currency getCurrentCurrency();

        void onTableChangeEvent(String reqKey);
    }
}
