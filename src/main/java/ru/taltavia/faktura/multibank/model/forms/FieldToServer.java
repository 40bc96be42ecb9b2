/*
 * Immutable pair of a request key and a value, collected from form controls for sending.
 */
package ru.taltavia.faktura.multibank.model.forms;

public class FieldToServer {

    private final String reqKey;
    private final String value;

    public FieldToServer(String reqKey, String value) {
        this.reqKey = reqKey;
        this.value = value;
    }

    public String getReqKey() {
        return reqKey;
    }

    public String getValue() {
        return value;
    }
}
