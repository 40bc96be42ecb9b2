/*
 * Recognizes app deep links by their scheme, wraps a link in an intent, and maps a link's host to
 * the fragment that opens its screen.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.fragment.CardFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentsWithTemplatesFragment;

public final class DeepLinkUtils {

    public static final String PAYMENTS = "payments";
    public static final String CARD = "card";

    private DeepLinkUtils() {
    }

    public static boolean isFakturaLink(Context context, String url) {
        // Matches the "<scheme>://" prefix, with the scheme taken from resources. A null URL gives
        // false.
        return url != null && url.startsWith(context.getString(R.string.deep_link_scheme) + "://");
    }

    public static Intent getIntent(String url) {
        // The action and the extra are both named "deep_link", so a receiver reads the URL from
        // that extra.
        return new Intent("deep_link").putExtra("deep_link", url);
    }

    public static Fragment getFragment(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Host "payments" opens the payments hub. Host "card" needs an account query parameter,
        // while pan may be absent. Any other link returns null.
        if (PAYMENTS.equals(uri.getHost())) {
            return new PaymentsWithTemplatesFragment();
        }
        if (CARD.equals(uri.getHost()) && uri.getQueryParameter("account") != null) {
            return CardFragment.newInstance(uri.getQueryParameter("account"), uri.getQueryParameter("pan"));
        }
        return null;
    }
}
