/*
 * Lets the user mark a payment to be saved as a template: a checkbox reveals a name field and,
 * unless isFps, a button that saves only the template. Validation and getTemplateName apply only
 * while the box is checked, and setCreatedNewTemplate prefills the name and checks the box.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.TemplateServiceSettings;
import ru.taltavia.faktura.multibank.ui.fragment.PaymentFragment;

public class TemplateSettingsControl extends ValidateControl {

    private final CheckBox save;
    private final EditText name;
    private final Button saveBtn;
    private TemplateServiceSettings settings;

    public TemplateSettingsControl(Context context, boolean isFps) {
        // The cast selects the constructor taking a Field and a host, and the null field is then
        // replaced with an empty one.
        super(context, (Field) null, null);
        save = new CheckBox(context);
        save.setText(R.string.save_as_template);
        setInput(save);
        name = new EditText(context);
        name.setHint(R.string.template_name);
        // Each input is inserted just above the error text, so they stack as checkbox, name,
        // button.
        setInput(name);
        saveBtn = new Button(context);
        saveBtn.setId(R.id.save_btn);
        saveBtn.setText(R.string.save_template_only);
        setInput(saveBtn);
        save.setOnCheckedChangeListener((v, checked) -> {
            name.setVisibility(checked ? VISIBLE : GONE);
            saveBtn.setVisibility(checked && !isFps ? VISIBLE : GONE);
            if (!checked) {
                // Unchecking revalidates, and getError then returns null, which clears any error
                // on screen.
                validate();
            }
        });
        name.setVisibility(GONE);
        saveBtn.setVisibility(GONE);
    }

    public void setFragment(PaymentFragment fragment) {
        // The fragment receives clicks on the button that carries the id save_btn.
        saveBtn.setOnClickListener(fragment);
    }

    @Override
    protected String getError() {
        return save.isChecked() ? super.getError() : null;
    }

    @Override
    public String getValue() {
        return name.getText().toString();
    }

    public String getTemplateName() {
        // Null when unchecked, even if a name was typed.
        return save.isChecked() ? getValue() : null;
    }

    public String isCreatedTemplateValue() {
        return getTemplateName();
    }

    public TemplateServiceSettings getTemplateServiceSettings() {
        return settings;
    }

    public void setCreatedNewTemplate(String templateValue, TemplateServiceSettings settings) {
        this.settings = settings;
        if (templateValue != null) {
            name.setText(templateValue);
            // Checking the box runs the listener above, which shows the name field.
            save.setChecked(true);
        }
    }

    public void trimNames() {
        name.setText(getValue().trim());
    }
}
