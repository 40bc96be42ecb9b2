/*
 * Stand-in for the bank server's card services (part of the stub bank server): loyalty categories
 * of cards (data/cards.json "loyalty": cardId -> {"loyaltyId", "maxActive", "categories": [{"id",
 * "name", "active"}]}) and their activation, the loyalty info page, and the data for adding a card
 * to Google Pay; that records the card's token id as the device wallet names it ("tsp-last4Pan":
 * 4 Visa, 3 Mastercard) in the card's "androidPayTokens" of data/accounts.json.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class CardsApi {

    private CardsApi() {
    }

    static void register(BankServer server) {
        server.json("json/loyaltyCategories", body -> {
            JSONObject loyalty = server.data("cards").getJSONObject("loyalty").optJSONObject(body.optString("cardId"));
            return loyalty == null ? BankServer.error(2, "У карты нет бонусной программы")
                    : BankServer.ok().put("loyaltyCategories", loyalty);
        });
        server.json("json/activateLoyaltyCategory", body -> activate(server, body));
        server.json("json/cardTokenizationData", body -> tokenizationData(server, body));
        server.page("loyaltyInfo", query -> server.data("cards").getJSONObject("loyaltyInfo")
                .optString(query.get("loyaltyId"), "<html><body>Программа не найдена</body></html>"));
    }

    private static JSONObject activate(BankServer server, JSONObject body) throws Exception {
        JSONObject loyalty = server.data("cards").getJSONObject("loyalty").optJSONObject(body.optString("cardId"));
        if (loyalty == null || loyalty.optLong("loyaltyId") != body.optLong("loyaltyId")) {
            return BankServer.error(2, "У карты нет этой бонусной программы");
        }
        JSONArray categories = loyalty.getJSONArray("categories");
        JSONObject chosen = null;
        int active = 0;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            active += category.optBoolean("active") ? 1 : 0;
            if (category.optString("id").equals(body.optString("categoryId"))) {
                chosen = category;
            }
        }
        if (chosen == null) {
            return BankServer.error(2, "Категория не найдена");
        }
        if (!chosen.optBoolean("active")) {
            if (active >= loyalty.optInt("maxActive")) {
                return BankServer.error(2, "Можно выбрать не больше " + loyalty.optInt("maxActive") + " категорий");
            }
            chosen.put("active", true);
        }
        return BankServer.ok().put("loyaltyCategories", loyalty);
    }

    private static JSONObject tokenizationData(BankServer server, JSONObject body) throws Exception {
        String cardId = body.optString("cardId");
        JSONObject card = findCard(server, cardId);
        if (card == null || !card.optBoolean("canAddToAndroidPay")) {
            return BankServer.error(2, "Карту нельзя добавить в Google Pay");
        }
        if (body.optString("walletId").isEmpty() || body.optString("hardwareId").isEmpty()) {
            return BankServer.error(2, "Нет кошелька Google Pay");
        }
        String tokenId = ("MASTERCARD".equals(card.optString("type")) ? "3-" : "4-") + card.optString("last4Pan");
        JSONArray tokens = card.optJSONArray("androidPayTokens");
        if (tokens == null) {
            tokens = new JSONArray();
            card.put("androidPayTokens", tokens);
        }
        if (!tokens.toString().contains("\"" + tokenId + "\"")) {
            tokens.put(tokenId);
        }
        String opc = "OPC|" + cardId + "|" + body.optString("walletId") + "|" + body.optString("hardwareId");
        return BankServer.ok().put("tokenizationData", new JSONObject()
                .put("opaquePaymentData", Base64.getEncoder().encodeToString(opc.getBytes(StandardCharsets.UTF_8)))
                .put("address", server.data("cards").getJSONObject("address")));
    }

    private static JSONObject findCard(BankServer server, String cardId) {
        JSONObject account = AccountsApi.findAccount(server, cardId);
        JSONArray limits = account == null ? null : account.optJSONArray("limits");
        for (int l = 0; limits != null && l < limits.length(); l++) {
            JSONArray cards = limits.optJSONObject(l).optJSONArray("cards");
            for (int c = 0; cards != null && c < cards.length(); c++) {
                if (cards.optJSONObject(c).optString("id").equals(cardId)) {
                    return cards.optJSONObject(c);
                }
            }
        }
        return null;
    }
}
