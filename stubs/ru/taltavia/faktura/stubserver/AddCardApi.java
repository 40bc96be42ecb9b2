/*
 * Stand-in for the bank's add-card web page and card service (part of the stub bank server),
 * state in data/addcard.json's in-memory copy: {"pending": {cardRef: {"panMask", "rnd",
 * "writeOff"}}, "cards": [{"id", "panMask", "writeOff"}]}.
 *
 * addcard?writeOff=&rnd=&backurl= is the page: a form for the card number that posts to
 * addcard/submit, which redirects to backurl?cardRef=...&panmask=... (or backurl/close on cancel).
 * json/addCard {"params": that back URL, "rnd"} saves the card and answers {"card": {...}};
 * json/deleteMPICard {"id"} deletes it.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AddCardApi {

    private static final Pattern CARD_REF = Pattern.compile("[?&]cardRef=([^&#]+)");

    private AddCardApi() {
    }

    static void register(BankServer server) {
        server.page("addcard", query -> page(query, null));
        server.page("addcard/submit", query -> {
            String pan = query.getOrDefault("pan", "").replaceAll("\\s", "");
            if (!pan.matches("\\d{16,19}")) {
                return page(query, "Введите номер карты: от 16 до 19 цифр");
            }
            String ref = UUID.randomUUID().toString();
            String mask = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll("\\d", "*")
                    + pan.substring(pan.length() - 4);
            data(server).getJSONObject("pending").put(ref, new JSONObject().put("panMask", mask)
                    .put("rnd", query.get("rnd")).put("writeOff", Boolean.parseBoolean(query.get("writeOff"))));
            return BankServer.REDIRECT + query.get("backurl") + "?cardRef=" + ref + "&panmask=" + mask;
        });
        server.json("json/addCard", body -> {
            Matcher ref = CARD_REF.matcher(body.optString("params"));
            JSONObject pending = ref.find() ? data(server).getJSONObject("pending").optJSONObject(ref.group(1)) : null;
            if (pending == null || !pending.getString("rnd").equals(body.optString("rnd"))) {
                return BankServer.error(2, "Карта не найдена, добавьте её ещё раз");
            }
            data(server).getJSONObject("pending").remove(ref.group(1));
            JSONArray cards = data(server).getJSONArray("cards");
            JSONObject card = new JSONObject().put("id", "mpi" + UUID.randomUUID().toString().substring(0, 8))
                    .put("panMask", pending.getString("panMask")).put("writeOff", pending.getBoolean("writeOff"));
            cards.put(card);
            return BankServer.ok().put("card", card);
        });
        server.json("json/deleteMPICard", body -> {
            JSONArray cards = data(server).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("id").equals(body.optString("id"))) {
                    cards.remove(i);
                    return BankServer.ok();
                }
            }
            return BankServer.error(2, "Карта не найдена");
        });
    }

    static JSONObject card(BankServer server, String id) throws JSONException {
        JSONArray cards = data(server).getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("id").equals(id)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject data(BankServer server) {
        return server.data("addcard");
    }

    private static String page(Map<String, String> query, String error) {
        String backUrl = escape(query.getOrDefault("backurl", ""));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Добавление карты</title></head><body>"
                + "<h3>" + (Boolean.parseBoolean(query.get("writeOff")) ? "Карта отправителя" : "Карта получателя") + "</h3>"
                + (error == null ? "" : "<p style=\"color:#C62828\">" + error + "</p>")
                + "<form method=\"post\" action=\"/addcard/submit\">"
                + "<input name=\"pan\" inputmode=\"numeric\" placeholder=\"Номер карты\">"
                + "<input type=\"hidden\" name=\"rnd\" value=\"" + escape(query.getOrDefault("rnd", "")) + "\">"
                + "<input type=\"hidden\" name=\"backurl\" value=\"" + backUrl + "\">"
                + "<input type=\"hidden\" name=\"writeOff\" value=\"" + escape(query.getOrDefault("writeOff", "")) + "\">"
                + "<button type=\"submit\">Добавить</button></form>"
                + "<a href=\"" + backUrl + "/close\">Отмена</a></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
