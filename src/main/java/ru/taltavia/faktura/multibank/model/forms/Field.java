/*
 * JSON description of one form input: type, request key, title, hint, value, mask and flags.
 * Fields come from server data or from the static factories, which build a fresh JSON object for
 * locally created forms.
 */
package ru.taltavia.faktura.multibank.model.forms;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.model.JsonModel;
import ru.taltavia.faktura.multibank.util.FakturaApp;

public class Field extends JsonModel {

    /**
     * Input kinds FormLayout switches on to pick a control. A missing or unknown type reads as
     * TEXTBOX.
     */
    public enum Type {
        TEXTBOX,
        MASK,
        COMBOBOX,
        CHECKBOX,
        DATE
    }

    public Field(JSONObject json) {
        super(json);
    }

    /**
     * Starts from an empty JSON object, so any flag not set here reads as false and any string as
     * whatever str yields for a missing key.
     */
    private static Field of(Type type, String reqKey, String title, String value) {
        Field field = new Field(new JSONObject());
        field.put("type", type.name());
        field.put("reqKey", reqKey);
        field.put("title", title);
        field.put("value", value);
        return field;
    }

    /**
     * Resource id 0 stands for "no text" and gives null, not a lookup failure.
     */
    private static String text(int res) {
        return res == 0 ? null : FakturaApp.getAppContext().getString(res);
    }

    /**
     * Agreement checkboxes are always required and use the fixed request key "agreement".
     */
    public static Field newAgreement(String agreement, String value) {
        Field field = of(Type.CHECKBOX, "agreement", agreement, value);
        field.put("required", true);
        return field;
    }

    public static Field newTextbox(String reqKey, String title, String value, boolean readOnly) {
        // setReadOnly returns the same field, which allows the chained call here.
        return of(Type.TEXTBOX, reqKey, title, value).setReadOnly(readOnly);
    }

    public static Field newTextbox(String reqKey, int titleRes, String value, boolean readOnly) {
        return newTextbox(reqKey, text(titleRes), value, readOnly);
    }

    /**
     * Builds a textbox with a hint and explicit sum, currency and required flags.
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

    public static Field newCombobox(String reqKey, int titleRes, AccountComboboxType type, String value,
                                    boolean fromOrder) {
        Field field = of(Type.COMBOBOX, reqKey, text(titleRes), value);
        field.put("accountType", type.name());
        field.put("fromOrder", fromOrder);
        // Account comboboxes are always required.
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

    public Type getType() {
        Type type = enumOf(Type.class, str("type"));
        // Falls back to TEXTBOX, so FormLayout's default branch handles unknown types.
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

    public boolean isOnChangeEvent() {
        return json.optBoolean("onChangeEvent");
    }

    public AccountComboboxType getAccountType() {
        AccountComboboxType type = enumOf(AccountComboboxType.class, str("accountType"));
        // A missing or unrecognised account type means PAYMENT, which lists cards and the add-card
        // item.
        return type == null ? AccountComboboxType.PAYMENT : type;
    }
}
