/*
 * Builds a properties list by appending label and value text views in pairs to a container, with
 * values optionally selectable. setHeader fills and shows the title and subtitle views, which the
 * root view must contain.
 */
package ru.taltavia.faktura.multibank.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;

public class PropsHelper {

    private final LinearLayout container;
    private final boolean selectable;

    public PropsHelper(LinearLayout container, boolean selectable) {
        this.container = container;
        this.selectable = selectable;
    }

    public void addPropsView(int labelRes, String value) {
        TextView label = new TextView(container.getContext());
        label.setText(labelRes);
        label.setTextColor(0xff757575);
        TextView text = new TextView(container.getContext());
        text.setText(value);
        text.setTextIsSelectable(selectable);
        // Bottom padding of 24 pixels separates one pair from the next label.
        text.setPadding(0, 0, 0, 24);
        container.addView(label);
        container.addView(text);
    }

    public static void setHeader(String title, String subtitle, View root) {
        TextView titleView = root.findViewById(R.id.props_title);
        TextView subtitleView = root.findViewById(R.id.props_subtitle);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
    }
}
