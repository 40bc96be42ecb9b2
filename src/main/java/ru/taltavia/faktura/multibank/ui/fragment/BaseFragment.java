/*
 * Common base for screens shown in the activity's fragment container. Every onResume re-applies
 * the title through the overridable setTitle() and reports a screen view; both are no-ops here for
 * subclasses to fill in. Navigation helpers push, swap or clear entries of the activity's back
 * stack, and each helper that touches the activity does nothing while the fragment is detached.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.analytics.AnalyticsScreen;

public abstract class BaseFragment extends Fragment implements AnalyticsScreen {

    public static final String ONE_PRODUCT = "opk_one_prod";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets every subclass contribute options-menu items without opting in itself.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only on creation, so returning from a back-stack entry restores
        // this screen's title in the activity.
        setTitle();
        onScreenView();
    }

    public void setTitle() {
    }

    protected void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    protected void setTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void onScreenView() {
    }

    public String getNavigationTag() {
        return getClass().getSimpleName();
    }

    public void innerClick(Fragment fragment) {
        // A null tag means the entry can be found neither by fragment tag nor by back-stack name.
        addToBackStack(fragment, null);
    }

    public void addToBackStack(Fragment fragment, String tag) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The same tag names both the fragment and its back-stack entry, and the state-loss
            // commit keeps a late tap after onSaveInstanceState from throwing.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    protected void replaceLastFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Pops synchronously so findFragmentById sees the screen underneath at once. If that
        // screen has the same class as the new fragment, it is kept and the passed fragment is not
        // added. For example, with a list screen under a detail screen, replacing the detail with
        // another list screen just returns to the existing list.
        fm.popBackStackImmediate();
        Fragment under = fm.findFragmentById(R.id.fragment_container);
        if (under == null || under.getClass() != fragment.getClass()) {
            fm.beginTransaction().replace(R.id.fragment_container, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    protected void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    protected void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    protected boolean oneProductBackBehaviour() {
        Bundle args = getArguments();
        FragmentActivity activity = getActivity();
        // Only screens opened with ONE_PRODUCT set to true take this path; true means the whole
        // back stack was popped to its root.
        if (activity == null || args == null || !args.getBoolean(ONE_PRODUCT)) {
            return false;
        }
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    public boolean onCancelButtonClicked(int requestCode) {
        return false;
    }
}
