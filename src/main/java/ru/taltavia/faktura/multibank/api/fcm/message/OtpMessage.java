/*
 * Wraps the JSON of a one-time-code push and reads its text and expected code length on demand.
 * The object is parcelled as the JSON string and parsed again on the other side.
 */
package ru.taltavia.faktura.multibank.api.fcm.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpMessage implements Parcelable {

    private final JSONObject json;

    public OtpMessage(JSONObject json) {
        this.json = json;
    }

    public String getText() {
        return json.optString("text");
    }

    public int getCodeLength() {
        // Returns 0 when codeLength is absent or not a number.
        return json.optInt("codeLength");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Creator<OtpMessage> CREATOR = new Creator<OtpMessage>() {
        @Override
        public OtpMessage createFromParcel(Parcel source) {
            try {
                return new OtpMessage(new JSONObject(source.readString()));
            } catch (JSONException e) {
                // createFromParcel cannot throw checked exceptions, so a string that fails to
                // parse back as JSON becomes an unchecked exception here.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public OtpMessage[] newArray(int size) {
            return new OtpMessage[size];
        }
    };
}
