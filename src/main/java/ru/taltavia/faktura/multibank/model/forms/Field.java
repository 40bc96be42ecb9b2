package ru.taltavia.faktura.multibank.model.forms;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.model.JsonModel;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * A field of a form as the server describes it: {reqKey, type, title, hint, value, mask, readOnly,
 * required, sum, withCurrency, onChangeEvent, accountType, fromOrder}. The factories build the
 * fields that screens add themselves.
 */
public class Field extends JsonModel {

    public enum Type {
        TEXTBOX,
        /** text typed through a mask, e.g. the mobile phone */
        MASK,
        /** the user's accounts and cards */
        COMBOBOX,
        CHECKBOX,
        DATE
    }

    public Field(JSONObject json) {
        super(json);
    }

    private static Field of(Type type, String reqKey, String title, String value) {
        Field field = new Field(new JSONObject());
        field.put("type", type.name());
        field.put("reqKey", reqKey);
        field.put("title", title);
        field.put("value", value);
        return field;
    }

    private static String text(int res) {
        return res == 0 ? null : FakturaApp.getAppContext().getString(res);
    }

    /** The agreement checkbox of a billing form. */
    public static Field newAgreement(String agreement, String value) {
        Field field = of(Type.CHECKBOX, "agreement", agreement, value);
        field.put("required", true);
        return field;
    }

    public static Field newTextbox(String reqKey, String title, String value, boolean readOnly) {
        return of(Type.TEXTBOX, reqKey, title, value).setReadOnly(readOnly);
    }

    public static Field newTextbox(String reqKey, int titleRes, String value, boolean readOnly) {
        return newTextbox(reqKey, text(titleRes), value, readOnly);
    }

    /**
     * @param sum          an amount: numbers only
     * @param withCurrency shows the currency beside the value
     */
    public static Field newTextbox(String reqKey, int titleRes, int hintRes, String value,
                                   boolean sum, boolean withCurrency, boolean required) {
        Field field = of(Type.TEXTBOX, reqKey, text(titleRes), value);
        field.put("hint", text(hintRes));
        field.put("sum", sum);
        field.put("withCurrency", withCurrency);
        field.put("required", required);
        return field;
    }

    /** @param fromOrder the value comes from the order (template) the form was opened with */
    public static Field newCombobox(String reqKey, int titleRes, AccountComboboxType type, String value,
                                    boolean fromOrder) {
        Field field = of(Type.COMBOBOX, reqKey, text(titleRes), value);
        field.put("accountType", type.name());
        field.put("fromOrder", fromOrder);
        field.put("required", true);
        return field;
    }

    public Field setReadOnly(boolean readOnly) {
        put("readOnly", readOnly);
        return this;
    }

    public String getReqKey() {
        return str("reqKey");
    }

    /** TEXTBOX when the server names none. */
    public Type getType() {
        Type type = enumOf(Type.class, str("type"));
        return type == null ? Type.TEXTBOX : type;
    }

    public String getTitle() {
        return str("title");
    }

    public String getHint() {
        return str("hint");
    }

    public String getValue() {
        return str("value");
    }

    /** For MASK: '#' stands for a digit, e.g. "+7 (###) ###-##-##". */
    public String getMask() {
        return str("mask");
    }

    public boolean isReadOnly() {
        return json.optBoolean("readOnly");
    }

    public boolean isRequired() {
        return json.optBoolean("required");
    }

    public boolean isSum() {
        return json.optBoolean("sum");
    }

    public boolean isWithCurrency() {
        return json.optBoolean("withCurrency");
    }

    /** A change of the value asks the server for the updated form. */
    public boolean isOnChangeEvent() {
        return json.optBoolean("onChangeEvent");
    }

    /** For COMBOBOX. */
    public AccountComboboxType getAccountType() {
        AccountComboboxType type = enumOf(AccountComboboxType.class, str("accountType"));
        return type == null ? AccountComboboxType.PAYMENT : type;
    }
}
