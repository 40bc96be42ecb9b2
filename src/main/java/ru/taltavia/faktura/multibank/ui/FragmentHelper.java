/*
 * Finds the first added fragment in the activity's top-level fragment manager that implements
 * AndroidPayApi.Host, and returns null when none does.
 */
package ru.taltavia.faktura.multibank.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;

public final class FragmentHelper {

    private FragmentHelper() {
    }

    public static AndroidPayApi.Host getProvisionHostToAndroid(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AndroidPayApi.Host && fragment.isAdded()) {
                return (AndroidPayApi.Host) fragment;
            }
        }
        return null;
    }
}
