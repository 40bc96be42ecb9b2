package ru.taltavia.faktura.multibank.util;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Runs an action that needs a dangerous permission, asking for it first when needed. */
public final class PermissionUtils {

    /** The host fragment gets the answer in onRequestPermissionsResult with this code. */
    public static final int REQUEST_CODE = 122;

    private PermissionUtils() {
    }

    public static void safeCalledAction(Host host) {
        Fragment fragment = host.getFragment();
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), host.getPermission())
                == PackageManager.PERMISSION_GRANTED) {
            host.action();
        } else {
            fragment.requestPermissions(new String[]{host.getPermission()}, REQUEST_CODE);
        }
    }

    public interface Host {
        void action();

        /** String res shown when the permission is refused. */
        int getDeniedText();

        Fragment getFragment();

        String getPermission();
    }
}
