/*
 * Switches a screen among content, progress and empty-message states. The three child views are
 * looked up by fixed ids under the given root. The public setters show exactly one state, while
 * setProgressAdd and progressHide change only the progress view.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;

public class ViewState implements ViewStateInterface {

    private final View container;
    private final View content;
    private final View progress;
    private final TextView empty;

    /**
     * The root must contain content, progress and empty views, or show throws
     * NullPointerException. progressFirst true shows only progress; false shows only content.
     */
    public ViewState(View root, Bundle savedState, boolean progressFirst) {
        container = root;
        content = root.findViewById(R.id.content);
        progress = root.findViewById(R.id.progress);
        empty = root.findViewById(R.id.empty);
        show(!progressFirst, progressFirst, false);
    }

    private void show(boolean showContent, boolean showProgress, boolean showEmpty) {
        content.setVisibility(showContent ? View.VISIBLE : View.GONE);
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        empty.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    public void setEmptyShow(int stringRes) {
        setEmptyShow(empty.getContext().getString(stringRes));
    }

    public void setEmptyShow(CharSequence text) {
        empty.setText(text);
        show(false, false, true);
    }

    public void setContentShow() {
        show(true, false, false);
    }

    /**
     * Shows progress on top without hiding the content or the empty message.
     */
    public void setProgressAdd() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void progressHide() {
        progress.setVisibility(View.GONE);
    }

    public View getContent() {
        return content;
    }

    public View getContainer() {
        return container;
    }
}
