/*
 * Hosts the fragment screens in one container, with PaymentsWithTemplatesFragment at the root.
 * Deep-link and push intents, whether from launch or onNewIntent, go through doAction. Back and up
 * presses go to the current fragment first when it implements BackInterface, and activity results
 * are passed on to AndroidPayApi.
 */
package ru.taltavia.faktura.multibank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.tapandpay.AndroidPayApi;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentsWithTemplatesFragment;
import ru.taltavia.faktura.multibank.util.DeepLinkUtils;

public class MainActivity extends BaseActivity {

    public static final String ACTION_DEEP_LINK = "deep_link";
    public static final String ACTION_PUSH = "n_p";
    public static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        // Shows the up arrow whenever any screen is stacked above the root.
        fm.addOnBackStackChangedListener(() -> getSupportActionBar()
                .setDisplayHomeAsUpEnabled(fm.getBackStackEntryCount() > 0));
        if (savedInstanceState == null) {
            // Runs only on first creation, since the fragment manager restores fragments itself
            // after recreation; commitNow adds the root before doAction pops the back stack.
            fm.beginTransaction().add(R.id.fragment_container, new PaymentsWithTemplatesFragment()).commitNow();
            doAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent.
        setIntent(intent);
        doAction(intent);
    }

    public void doAction(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_DEEP_LINK.equals(action)) {
            Fragment screen = DeepLinkUtils.getFragment(intent.getStringExtra(ACTION_DEEP_LINK));
            if (screen != null) {
                FragmentManager fm = getSupportFragmentManager();
                // Clears every stacked screen back to the root.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // For the root type, popping alone is enough; other screens go above it on the
                // back stack.
                if (!(screen instanceof PaymentsWithTemplatesFragment)) {
                    fm.beginTransaction().replace(R.id.fragment_container, screen)
                            .addToBackStack(null).commitAllowingStateLoss();
                }
            }
        } else if (ACTION_PUSH.equals(action)) {
            String text = intent.getStringExtra(EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                SimpleDialogFragment.createBuilder(this).setMessage(text).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Falls back to default back handling unless the fragment reports that it handled the
        // press.
        if (!(current instanceof BackInterface) || !((BackInterface) current).customBackBehaviour()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, so fragments see it through the same path.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidPayApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
