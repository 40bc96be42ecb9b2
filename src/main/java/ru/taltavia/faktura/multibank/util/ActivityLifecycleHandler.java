/*
 * Tracks whether the app is in the foreground and which BaseActivity is current, using lifecycle
 * callbacks. started counts activities between start and stop, so the app is in the foreground
 * while it is above zero. baseActivity is set on create and on every resume, and cleared only when
 * that same activity is destroyed.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private BaseActivity baseActivity;
    private int started;

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public boolean isApplicationInForeground() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reuses the create logic so the BaseActivity resumed most recently becomes current, for
        // example when returning to an earlier screen.
        onActivityCreated(activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one, so destroying a background
        // activity keeps the reference.
        if (activity == baseActivity) {
            baseActivity = null;
        }
    }
}
