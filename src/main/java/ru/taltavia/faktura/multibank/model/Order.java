/*
 * Parcelable view of an order record: ids, template data and the form type it opens with. Template
 * extends it.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

public class Order extends JsonModel implements Parcelable {

    public static final Creator<Order> CREATOR = creator(Order::new, Order[]::new);

    public Order(JSONObject json) {
        super(json);
    }

    public long getPfmOperationId() {
        return json.optLong("pfmOperationId");
    }

    public long getOrderId() {
        return json.optLong("orderId");
    }

    public Long getTemplateId() {
        // isNull is true both for an absent key and for an explicit JSON null. Either case returns
        // null rather than the 0 optLong would give.
        return json.isNull("templateId") ? null : json.optLong("templateId");
    }

    public String getTemplateName() {
        return str("templateName");
    }

    public String getTemplateIconType() {
        return str("templateIconType");
    }

    public Type getOrderFormType() {
        return enumOf(Type.class, str("orderFormType"));
    }

    /**
     * Form types that orderFormType is matched against by name.
     */
    public enum Type {
        SERVICE_PAYMENT,
        FPS_TRANSFER_ORG,
        C2C,
        TRANSFER_TO_OTHER_ACCOUNT
    }
}
