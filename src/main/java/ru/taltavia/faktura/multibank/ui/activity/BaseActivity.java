package ru.taltavia.faktura.multibank.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities; ActivityLifecycleHandler tracks the current one.
 */
public class BaseActivity extends AppCompatActivity {

    /** The selected bank changed: the screens are built again for it. */
    public void onBankChanged() {
        recreate();
    }
}
