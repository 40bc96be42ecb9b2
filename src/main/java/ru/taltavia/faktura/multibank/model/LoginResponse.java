/*
 * Reads a login reply and keeps the nested user object, whose getters read the user's registration
 * number and session id from that object.
 */
package ru.taltavia.faktura.multibank.model;

import org.json.JSONObject;

public class LoginResponse {

    private final User user;

    public LoginResponse(JSONObject json) {
        JSONObject u = json.optJSONObject("user");
        // A missing or non-object user leaves the field null, so callers of getUser must check for
        // null.
        user = u == null ? null : new User(u);
    }

    public User getUser() {
        return user;
    }

    public static class User {
        private final JSONObject json;

        public User(JSONObject json) {
            this.json = json;
        }

        public String getUserRegNumber() {
            // optString returns an empty string when the key is absent, not null.
            return json.optString("userRegNumber");
        }

        public String getSessionUuid() {
            return json.optString("sessionUuid");
        }
    }
}
