/*
 * Wraps product JSON as a parcelable loan and builds its recipient from the nested recipient
 * object on each call.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import org.json.JSONObject;

public class Loan extends Product implements Parcelable {

    public static final Creator<Loan> CREATOR = creator(Loan::new, Loan[]::new);

    public Loan(JSONObject json) {
        super(json);
    }

    public Recipient getRecipient() {
        return new Recipient(json.optJSONObject("recipient"));
    }
}
