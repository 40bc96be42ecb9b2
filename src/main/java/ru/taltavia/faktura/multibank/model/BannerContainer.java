/*
 * Holds the broadcast action name for hiding the Android banner and builds a bare Intent that
 * carries only that action.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Intent;

public final class BannerContainer {

    public static final String ACTION_HIDE_ANDROID_BANNER = "ru.taltavia.faktura.action.hide_android_banner";

    private BannerContainer() {
    }

    public static Intent hideAndroidBannerIntent() {
        return new Intent(ACTION_HIDE_ANDROID_BANNER);
    }
}
