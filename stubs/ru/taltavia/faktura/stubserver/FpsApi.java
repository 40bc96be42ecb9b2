/*
 * Stand-in for the bank server's fast payment system (SBP) service: transfer to an organization
 * (PaymentsApi's order form FPS_TRANSFER_ORG) confirmed by a one-time code, whose SMS is stood in
 * for by the text of the answer's "otp". data/fps.json: the code's settings, the pending transfer
 * and the expense (PFM) categories that json/pfmCategories lists.
 * json/fpsTransferOrg: only saving or changing a template keeps the form's values as its fields;
 * another organization or commission than the server's now is a changed form (error 6 with the
 * current "formParams"); without the pending transfer's right code it answers error 1 with a new
 * code; with it, it debits amount + commission and answers the "operation".
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

final class FpsApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] TEMPLATE_FIELDS = {"orgName", "amount", "purpose", "from"};

    static void register(BankServer server) {
        server.json("json/fpsTransferOrg", body -> transfer(server, body));
        server.json("json/pfmCategories", body -> BankServer.ok().put("pfmCategories",
                server.data("fps").getJSONArray("pfmCategories")));
    }

    private static JSONObject transfer(BankServer server, JSONObject body) throws JSONException {
        JSONObject fps = server.data("fps");
        JSONObject orderForm = server.data("payments").getJSONObject("orderForms").getJSONObject("FPS_TRANSFER_ORG");
        String templateName = BankServer.str(body, "templateName");
        if (body.optBoolean("onlySaveTemplate") || body.optBoolean("onlyChangeTemplateParam")) {
            JSONObject template = body.optBoolean("onlySaveTemplate") ? newTemplate(server, templateName)
                    : TemplatesApi.find(server, BankServer.str(body, "templateId"));
            if (template == null) {
                return BankServer.error(3, "Шаблон не найден");
            }
            keepFields(template, body);
            return BankServer.ok().put("operation", new JSONObject().put("description", template.getString("templateName")));
        }
        double amount = number(BankServer.str(body, "amount"));
        double commission = orderForm.getJSONObject("commission").optDouble("commissionAmount", 0);
        if (!orderForm.getString("toTSCName").equals(BankServer.str(body, "toTSCName"))
                || number(BankServer.str(body, "commissionAmount")) != commission) {
            JSONObject changed = new JSONObject(orderForm.toString()).put("purpose", BankServer.str(body, "purpose"));
            if (amount > 0) {
                changed.put("sum", amount).put("sumS", BankServer.str(body, "amount"));
            }
            return BankServer.error(6, "Условия перевода изменились")
                    .put("formParams", new JSONObject().put("orderForm", changed));
        }
        String from = BankServer.str(body, "from");
        String key = from + "|" + amount + "|" + BankServer.str(body, "purpose");
        JSONObject pending = fps.optJSONObject("pending");
        String code = BankServer.str(body, "verificationCode");
        if (code == null || pending == null || !key.equals(pending.getString("key"))) {
            return askCode(fps, key, String.format(Locale.US, "Подтвердите перевод %.2f ₽ организации %s",
                    amount + commission, orderForm.getString("toTSCName")));
        }
        if (!code.equals(pending.getString("code"))) {
            return askCode(fps, key, "Неверный код подтверждения. Введите новый код из SMS");
        }
        fps.remove("pending");
        JSONObject operation = AccountsApi.debit(server, from, amount + commission,
                "Перевод по СБП: " + orderForm.getString("toTSCName"));
        if (operation.has("result")) {
            return operation;
        }
        if (templateName != null && !templateName.isEmpty()) {
            keepFields(newTemplate(server, templateName), body);
        }
        return BankServer.ok().put("operation", operation.put("pfmCategory", body.opt("pfmCategory")));
    }

    private static JSONObject askCode(JSONObject fps, String key, String message) throws JSONException {
        JSONObject settings = fps.getJSONObject("otp");
        int length = settings.getInt("codeLength");
        String code = String.format(Locale.US, "%0" + length + "d", RANDOM.nextInt((int) Math.pow(10, length)));
        fps.put("pending", new JSONObject().put("key", key).put("code", code));
        JSONObject otp = new JSONObject().put("codeLength", length)
                .put("text", "Код " + code + " отправлен в SMS на " + settings.getString("phone"));
        return BankServer.error(1, message).put("otp", otp);
    }

    private static JSONObject newTemplate(BankServer server, String name) throws JSONException {
        return name == null || name.isEmpty() ? null : TemplatesApi.add(server, name, "fps", "FPS_TRANSFER_ORG");
    }

    private static void keepFields(JSONObject template, JSONObject body) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String key : TEMPLATE_FIELDS) {
            fields.putOpt(key, BankServer.str(body, key));
        }
        template.put("fields", fields);
    }

    private static double number(String s) {
        return s == null || s.trim().isEmpty() ? 0
                : Double.parseDouble(s.replaceAll("[\\s\u00a0]", "").replace(',', '.'));
    }
}
