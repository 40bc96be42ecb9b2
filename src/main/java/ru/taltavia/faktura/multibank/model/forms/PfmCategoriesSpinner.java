/*
 * Shows a title above a tappable value for an expense category. Unless the control is read-only, a
 * tap opens the category picker for the target fragment and preselects the stored code.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.multibank.ui.dialog.PfmCategoriesDialog;

public class PfmCategoriesSpinner extends LinearLayout {

    private final TextView title;
    private final TextView value;
    private Fragment target;
    private String code;

    public PfmCategoriesSpinner(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        value = new TextView(context);
        addView(title);
        addView(value);
        value.setOnClickListener(v -> openDialog());
    }

    public void setTarget(Fragment target, int titleRes, boolean readOnly) {
        // A null target makes taps do nothing, which is how read-only is kept.
        this.target = readOnly ? null : target;
        title.setText(titleRes);
    }

    public void setPfmCategoryCode(String code) {
        this.code = code;
        // Shows the raw code until setPfmCategory replaces it with the category name.
        value.setText(code);
    }

    public void setPfmCategory(PfmCategory category) {
        code = category.getCode();
        value.setText(category.getName());
    }

    private void openDialog() {
        if (target != null) {
            PfmCategoriesDialog.show(target, code);
        }
    }
}
