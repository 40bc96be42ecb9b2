/*
 * Settings screen for one saved template: it shows the template name and a button that reopens the
 * payment form the screen came from, in template-editing mode. The form is attached as the target
 * fragment when the screen is created. On click, a new instance of the form's class is built
 * through the fragment factory. It gets a copy of the form's arguments, changed to carry the
 * template and the change-params flag.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Template;

public class TemplateSettingsFragment extends BaseFragment {

    private static final String TEMPLATE = "template";

    public static TemplateSettingsFragment newInstance(Template template, PaymentFragment form) {
        TemplateSettingsFragment fragment = new TemplateSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(TEMPLATE, template);
        fragment.setArguments(args);
        // The target link lets openChangeParamsForm later clone the form's class and its
        // arguments.
        fragment.setTargetFragment(form, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Template template = requireArguments().getParcelable(TEMPLATE);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_cross_service_item);
        root.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(inflater.getContext());
        // A missing template argument leaves the name blank instead of throwing.
        name.setText(template == null ? null : template.getTemplateName());
        root.addView(name);
        Button edit = new Button(inflater.getContext());
        edit.setText(R.string.edit_template_params);
        edit.setOnClickListener(v -> openChangeParamsForm(template));
        root.addView(edit);
        return root;
    }

    private void openChangeParamsForm(Template template) {
        Fragment target = getTargetFragment();
        // Without a PaymentFragment target the click does nothing.
        if (!(target instanceof PaymentFragment)) {
            return;
        }
        // Instantiating by class name produces the same concrete form subclass as the target.
        Fragment form = getParentFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), target.getClass().getName());
        // The copy keeps the target's own bundle unchanged. FORM_PARAMS is removed so the new form
        // does not receive the target's form params.
        Bundle args = target.getArguments() == null ? new Bundle() : new Bundle(target.getArguments());
        args.remove(PaymentFragment.FORM_PARAMS);
        args.putParcelable(PaymentFragment.ORDER, template);
        args.putBoolean(PaymentFragment.CHANGE_TEMPLATE_PARAMS, true);
        form.setArguments(args);
        form.setTargetFragment(target, 0);
        innerClick(form);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.edit_properties);
    }
}
