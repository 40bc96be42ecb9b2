/*
 * Stand-in for the bank server's push service: the device's push id, the pushes the device
 * acknowledged and the error reports it sent, kept in data/push.json.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONObject;

final class PushApi {

    static void register(BankServer server) {
        server.json("json/changePushId", body -> {
            String pushId = body.optString("pushId");
            if (pushId.isEmpty()) {
                return BankServer.error(2, "Нет идентификатора для уведомлений");
            }
            server.data("push").put("pushId", pushId);
            return BankServer.ok();
        });
        server.json("json/acceptedPushMessage", body -> {
            String messageId = body.optString("messageId");
            if (messageId.isEmpty()) {
                return BankServer.error(2, "Нет идентификатора сообщения");
            }
            server.data("push").getJSONArray("accepted").put(messageId);
            return BankServer.ok();
        });
        server.json("json/logError", body -> {
            JSONObject push = server.data("push");
            push.getJSONArray("errors").put(body.optString("error"));
            return BankServer.ok();
        });
    }
}
