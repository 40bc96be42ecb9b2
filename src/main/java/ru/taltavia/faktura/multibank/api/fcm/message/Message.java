/*
 * Turns a push data map into a message. The map's message entry holds a JSON string with text, an
 * optional deep link and a sendByOtherWay flag, while messageId comes from the map itself. The
 * factory throws DataException when the message entry is missing, is not valid JSON, or has empty
 * text.
 */
package ru.taltavia.faktura.multibank.api.fcm.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import ru.taltavia.faktura.network.exception.DataException;

public class Message {

    private final String messageId;
    private final String text;
    private final String deepLink;
    private final boolean sendByOtherWay;

    private Message(String messageId, JSONObject json) {
        this.messageId = messageId;
        this.text = json.optString("text");
        // Unlike text, a missing deepLink stays null rather than becoming an empty string.
        this.deepLink = json.optString("deepLink", null);
        this.sendByOtherWay = json.optBoolean("sendByOtherWay");
    }

    public static Message newInstanceFromMap(Map<String, String> data) throws DataException {
        String message = data.get("message");
        if (message == null) {
            // The key set is included to show what the push did carry.
            throw new DataException("push without message: " + data.keySet());
        }
        try {
            JSONObject json = new JSONObject(message);
            if (json.optString("text").isEmpty()) {
                throw new DataException("push without text");
            }
            // messageId is null when the map has no such key.
            return new Message(data.get("messageId"), json);
        } catch (JSONException e) {
            throw new DataException(e);
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        return text;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean isSendByOtherWay() {
        return sendByOtherWay;
    }
}
