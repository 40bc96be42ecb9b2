/*
 * onBankChanged recreates the activity, which rebuilds all its screens.
 */
package ru.taltavia.faktura.multibank.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void onBankChanged() {
        recreate();
    }
}
