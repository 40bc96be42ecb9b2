/*
 * Result of a completed operation, read from the response's operation object. The template flags,
 * name and id of the request are merged into the same JSON, so they travel with the operation
 * through parcels.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class CompletedOperation extends JsonModel implements Parcelable {

    public static final Creator<CompletedOperation> CREATOR = creator(CompletedOperation::new, CompletedOperation[]::new);

    public CompletedOperation(JSONObject response, boolean onlySaveTemplate, boolean onlyChangeTemplateParam,
                              String templateName, String templateId) {
        // If operation is absent, JsonModel substitutes an empty object, so the template fields
        // are still stored.
        this(response.optJSONObject("operation"));
        put("onlySaveTemplate", onlySaveTemplate);
        put("onlyChangeTemplateParam", onlyChangeTemplateParam);
        put("templateName", templateName);
        put("templateId", templateId);
    }

    private CompletedOperation(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getDate() {
        return str("date");
    }

    public Double getAmount() {
        return dbl("amount");
    }

    public Currency getCurrency() {
        return Currency.from(str("currency"));
    }

    public String getDescription() {
        return str("description");
    }

    public String getTemplateName() {
        return str("templateName");
    }

    public boolean isByTemplate() {
        // True when either the template id or the template name is non-empty; for example, a null
        // id with the name Rent counts as by template.
        return !TextUtils.isEmpty(str("templateId")) || !TextUtils.isEmpty(getTemplateName());
    }
}
