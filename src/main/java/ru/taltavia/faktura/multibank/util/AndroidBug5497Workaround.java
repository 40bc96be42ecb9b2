/*
 * Shrinks the activity's content view to the visible window height while the soft keyboard is up,
 * and restores MATCH_PARENT when it goes away. createLayoutListener attaches a global-layout
 * listener to the first child of android.R.id.content and returns it. The caller must keep that
 * listener and later pass it to removeLayoutObserver, which detaches it and resets the height.
 */
package ru.taltavia.faktura.multibank.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

public final class AndroidBug5497Workaround {

    private AndroidBug5497Workaround() {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        View child = content(activity);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass always applies a height.
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                // The visible frame gets shorter when the keyboard covers part of the window.
                int usableHeightNow = r.bottom - r.top;
                if (usableHeightNow != usableHeightPrevious) {
                    // The root view height is taken as the full height. With a root of 2000 and
                    // visible 1200, the gap of 800 exceeds 500, so the height becomes 1200. With
                    // visible 1900 the gap is 100, so the height goes back to MATCH_PARENT.
                    int usableHeightSansKeyboard = child.getRootView().getHeight();
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    // The keyboard takes more than a quarter of the screen: it is shown.
                    params.height = usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4
                            ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
                    child.requestLayout();
                    // Remembering the height skips passes where nothing changed. Since
                    // requestLayout triggers another global layout, this stops a repeating cycle.
                    usableHeightPrevious = usableHeightNow;
                }
            }
        };
        child.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public static void removeLayoutObserver(FragmentActivity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        View child = content(activity);
        child.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        // Resets the height so the view is not left at the keyboard-time height after the listener
        // is removed.
        child.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
    }

    private static View content(FragmentActivity activity) {
        // Expects the content frame to have a child; otherwise getChildAt returns null and the
        // callers throw NullPointerException.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
