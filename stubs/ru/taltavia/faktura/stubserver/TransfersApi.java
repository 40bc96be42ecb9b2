/*
 * Stand-in for the bank's transfer service (part of the stub bank server): transfers to another
 * account or card and their 3-D Secure check, state in data/transfers.json's in-memory copy
 * (money through AccountsApi, added cards in AddCardApi's data/addcard.json).
 *
 * json/transferToOtherAccount body: "section" (Order.Type name), the form's "from" (the user's
 * account number or card id, or an added card's id), "to" (the same, or another account number)
 * and "amount"; "templateId", "templateName", "onlySaveTemplate", "onlyChangeTemplateParam",
 * "commissionType". It answers {"operation": Operation} (AccountsApi's shape), the commission
 * {"commission": {...}} when commissionType is set, or, for an amount of threeDsLimit or more,
 * {"threeDs": {"MD", "PaRes"}}: the parameters json/3dsVerify takes to complete the transfer
 * (the stub plays the card issuer's 3-D Secure page too).
 *
 * Commission rule: none between the user's own accounts and cards; otherwise commission.percent
 * of the amount, at least commission.min, rounded to kopecks. The payer pays amount + commission;
 * a payer card added from another bank is not debited here, a recipient of the user's is credited.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

final class TransfersApi {

    private TransfersApi() {
    }

    static void register(BankServer server) {
        server.json("json/transferToOtherAccount", body -> transfer(server, body));
        server.json("json/3dsVerify", body -> {
            JSONObject pending = server.data("transfers").getJSONObject("pending");
            JSONObject issued = pending.optJSONObject(body.optString("MD"));
            pending.remove(body.optString("MD"));
            if (issued == null || !issued.getString("PaRes").equals(body.optString("PaRes"))) {
                return BankServer.error(-101, "Операция не выполнена. выберите другую карту");
            }
            return perform(server, issued.getJSONObject("request"));
        });
    }

    private static JSONObject transfer(BankServer server, JSONObject body) throws JSONException {
        JSONObject data = server.data("transfers");
        double amount = body.optDouble("amount", 0);
        boolean ownFrom = AccountsApi.findAccount(server, body.optString("from")) != null;
        boolean ownTo = AccountsApi.findAccount(server, body.optString("to")) != null;
        if (!ownFrom && AddCardApi.card(server, body.optString("from")) == null) {
            return BankServer.error(2, "Карта списания не найдена");
        }
        if (!ownTo && AddCardApi.card(server, body.optString("to")) == null
                && !body.optString("to").matches("\\d{20}")) {
            return BankServer.error(2, "Получатель не найден");
        }
        if (body.optBoolean("onlyChangeTemplateParam")) {
            JSONObject template = TemplatesApi.find(server, body.optString("templateId"));
            if (template == null) {
                return BankServer.error(3, "Шаблон не найден");
            }
            template.put("fields", fields(body));
            return BankServer.ok().put("operation", new JSONObject().put("description", "Шаблон изменён"));
        }
        if (!(amount > 0)) {
            return BankServer.error(4, "Укажите сумму");
        }
        if (body.has("commissionType") && !body.isNull("commissionType")) {
            double commission = commission(data, amount, ownFrom && ownTo);
            return BankServer.commission(amount, commission);
        }
        if (!body.optBoolean("onlySaveTemplate") && amount >= data.getDouble("threeDsLimit")) {
            String md = UUID.randomUUID().toString();
            JSONObject threeDs = new JSONObject().put("MD", md).put("PaRes", UUID.randomUUID().toString());
            data.getJSONObject("pending").put(md, new JSONObject(threeDs.toString()).put("request", body));
            return BankServer.ok().put("threeDs", threeDs);
        }
        return perform(server, body);
    }

    private static JSONObject perform(BankServer server, JSONObject body) throws JSONException {
        String from = body.optString("from");
        String to = body.optString("to");
        JSONObject toAccount = AccountsApi.findAccount(server, to);
        boolean ownFrom = AccountsApi.findAccount(server, from) != null;
        JSONObject operation = new JSONObject().put("description", "Шаблон сохранён");
        if (!body.optBoolean("onlySaveTemplate")) {
            double amount = body.optDouble("amount", 0);
            double commission = commission(server.data("transfers"), amount, ownFrom && toAccount != null);
            String description = "Перевод на " + (to.length() == 20 ? "счёт " : "карту ") + to;
            if (ownFrom) {
                operation = AccountsApi.debit(server, from, amount + commission, description);
                if (operation.has("result")) {
                    return operation;
                }
            } else {
                JSONArray external = server.data("transfers").getJSONArray("operations");
                operation = new JSONObject().put("id", "ext" + (external.length() + 1)).put("accountNumber", from)
                        .put("amount", amount + commission).put("currency", "RUB").put("description", description);
                external.put(operation);
            }
            if (toAccount != null) {
                toAccount.put("balance", Math.round((toAccount.optDouble("balance") + amount) * 100) / 100.0);
            }
        }
        String name = body.isNull("templateName") ? "" : body.optString("templateName");
        if (!name.isEmpty() && body.isNull("templateId")) {
            TemplatesApi.add(server, name, "transfer", body.optString("section")).put("fields", fields(body));
        }
        return BankServer.ok().put("operation", operation);
    }

    private static double commission(JSONObject data, double amount, boolean own) throws JSONException {
        JSONObject rule = data.getJSONObject("commission");
        return own ? 0 : Math.max(rule.getDouble("min"), Math.round(amount * rule.getDouble("percent")) / 100.0);
    }

    private static JSONObject fields(JSONObject body) throws JSONException {
        return new JSONObject().put("from", body.opt("from")).put("to", body.opt("to")).put("amount", body.opt("amount"));
    }

}
