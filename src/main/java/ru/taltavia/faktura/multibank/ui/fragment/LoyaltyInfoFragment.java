/*
 * Shows loyalty program information as a server page in a bare WebView. The loyalty id goes into
 * the fragment arguments in newInstance and is read back in onCreateView.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.taltavia.faktura.multibank.R;

public class LoyaltyInfoFragment extends BaseFragment {

    private static final String LOYALTY_ID = "loyalty_id";

    public static LoyaltyInfoFragment newInstance(long loyaltyId) {
        LoyaltyInfoFragment f = new LoyaltyInfoFragment();
        Bundle args = new Bundle();
        args.putLong(LOYALTY_ID, loyaltyId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView view = new WebView(inflater.getContext());
        // requireArguments throws if the fragment was not built through newInstance. For example,
        // id 42 loads server_url followed by "loyaltyInfo?loyaltyId=42".
        view.loadUrl(getString(R.string.server_url) + "loyaltyInfo?loyaltyId=" + requireArguments().getLong(LOYALTY_ID));
        return view;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loyalty_info);
    }
}
