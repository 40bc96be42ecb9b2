/*
 * Runs the host's action only when its permission is granted. Otherwise it asks for the permission
 * through the host fragment, and the result comes back to that fragment's
 * onRequestPermissionsResult under REQUEST_CODE.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public final class PermissionUtils {

    public static final int REQUEST_CODE = 122;

    private PermissionUtils() {
    }

    public static void safeCalledAction(Host host) {
        Fragment fragment = host.getFragment();
        // requireContext throws if the fragment is not attached.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), host.getPermission())
                == PackageManager.PERMISSION_GRANTED) {
            host.action();
        } else {
            fragment.requestPermissions(new String[]{host.getPermission()}, REQUEST_CODE);
        }
    }

    public interface Host {
        void action();

        int getDeniedText();

        Fragment getFragment();

        String getPermission();
    }
}
