/*
 * Stand-in for the bank server's payments service: the services catalogue, form params, form
 * change events and service payments (data/payments.json; templates in data/templates.json, money
 * through AccountsApi.debit).
 *
 * data/payments.json: {"categories": {CategoryType name: [service id]}, "services": {id: Service},
 * "debts": {personal account: debt}, "orderForms": {Order.Type name: OrderForm}}. A Service is its
 * billing form's "serviceName", "phone", "submitButton", "agreement" and "fields", plus
 * "commissionPercent", "pfmCategoryCode", "crossServices" (offers in its form params) and "onChange":
 * the fields that a change of its "onChangeEvent" field adds after it (the sum "op2" then is the
 * personal account's debt).
 *
 * Commission rule: the service's commissionPercent of the amount, rounded to kopecks; a payment
 * debits the amount plus the commission.
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class PaymentsApi {

    private static final String[][] ORDER_KEYS = {{"orgName", "toTSCName"}, {"amount", "sumS"},
            {"purpose", "purpose"}, {"from", "from"}};

    private PaymentsApi() {
    }

    static void register(BankServer server) {
        server.json("json/services", body -> {
            JSONArray services = new JSONArray();
            JSONArray ids = get(server, "categories").optJSONArray(body.optString("categoryCode"));
            for (int i = 0; ids != null && i < ids.length(); i++) {
                services.put(billingForm(server, ids.getString(i)));
            }
            return BankServer.ok().put("services", services);
        });
        server.json("json/formParams", body -> formParams(server, body));
        server.json("json/elfOnChangeEvent", body -> changeEvent(server, body));
        server.json("json/elfPayService", body -> pay(server, body));
    }

    private static JSONObject get(BankServer server, String key) throws JSONException {
        return server.data("payments").getJSONObject(key);
    }

    private static JSONObject billingForm(BankServer server, String serviceId) throws JSONException {
        JSONObject service = get(server, "services").optJSONObject(serviceId);
        if (service == null) {
            return null;
        }
        JSONObject form = new JSONObject().put("serviceId", serviceId);
        for (String key : new String[]{"serviceName", "phone", "submitButton", "agreement", "fields"}) {
            form.putOpt(key, service.opt(key));
        }
        return new JSONObject(form.toString());
    }

    private static JSONObject formParams(BankServer server, JSONObject body) throws JSONException {
        JSONObject template = TemplatesApi.find(server, BankServer.str(body, "templateId"));
        JSONObject values = template == null ? null : template.optJSONObject("fields");
        values = values == null ? new JSONObject() : values;
        String type = template == null ? BankServer.str(body, "orderType") : template.optString("orderFormType");
        JSONObject params = new JSONObject().put("canSaveTemplate", true);
        if (!"SERVICE_PAYMENT".equals(type)) {
            JSONObject orderForm = new JSONObject(get(server, "orderForms").optString(type, "{}"));
            for (String[] keys : ORDER_KEYS) {
                orderForm.putOpt(keys[1], values.opt(keys[0]));
            }
            if (orderForm.has("sumS")) {
                orderForm.put("sum", orderForm.getDouble("sumS"));
            }
            return BankServer.ok().put("formParams", params.put("orderForm", orderForm));
        }
        // a template's own service wins over the one the form was opened for
        String serviceId = template != null ? template.optString("serviceId") : BankServer.str(body, "serviceId");
        if (serviceId == null) {
            JSONArray ids = get(server, "categories").optJSONArray(body.optString("categoryCode"));
            serviceId = ids == null ? null : ids.optString(0);
        }
        JSONObject form = billingForm(server, serviceId);
        if (form == null) {
            return BankServer.error(3, "Услуга не найдена");
        }
        JSONArray fields = form.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            fields.getJSONObject(i).putOpt("value", values.opt(fields.getJSONObject(i).getString("reqKey")));
        }
        JSONObject service = get(server, "services").getJSONObject(serviceId);
        return BankServer.ok().put("formParams", params.put("billingForm", form).put("canChangePfmCategory", true)
                .put("pfmCategoryCode", service.opt("pfmCategoryCode")).putOpt("crossServices", service.opt("crossServices")));
    }

    private static Map<String, String> values(JSONObject body) {
        Map<String, String> values = new HashMap<>();
        JSONArray fields = body.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            values.put(fields.optJSONObject(i).optString("reqKey"), BankServer.str(fields.optJSONObject(i), "value"));
        }
        return values;
    }

    private static JSONObject changeEvent(BankServer server, JSONObject body) throws JSONException {
        JSONObject service = get(server, "services").optJSONObject(body.optString("serviceId"));
        Map<String, String> values = values(body);
        String changed = body.optString("lastParamName");
        Object debt = get(server, "debts").opt(String.valueOf(values.get(changed)));
        if (service == null || !service.has("onChange") || debt == null) {
            return BankServer.error(3, "Лицевой счёт не найден");
        }
        values.put("op2", String.valueOf(debt));
        JSONObject form = billingForm(server, body.optString("serviceId"));
        form.remove("serviceId");
        JSONArray fields = new JSONArray();
        JSONArray extra = service.getJSONArray("onChange");
        boolean grown = false;
        JSONArray base = form.getJSONArray("fields");
        for (int i = 0; i < base.length(); i++) {
            fields.put(base.getJSONObject(i));
            for (int e = 0; changed.equals(base.getJSONObject(i).getString("reqKey")) && e < extra.length(); e++) {
                fields.put(new JSONObject(extra.getJSONObject(e).toString()));
                grown |= !values.containsKey(extra.getJSONObject(e).getString("reqKey"));
            }
        }
        for (int i = 0; i < fields.length(); i++) {
            fields.getJSONObject(i).putOpt("value", values.get(fields.getJSONObject(i).getString("reqKey")));
        }
        return BankServer.error(grown ? 6 : 8, "Данные формы изменились").put("billingForm", form.put("fields", fields));
    }

    private static JSONObject pay(BankServer server, JSONObject body) throws JSONException {
        String serviceId = body.optString("serviceId");
        JSONObject service = get(server, "services").optJSONObject(serviceId);
        if (service == null) {
            return BankServer.error(3, "Услуга не найдена");
        }
        Map<String, String> values = values(body);
        double amount;
        try {
            amount = Double.parseDouble(values.get("op2"));
        } catch (NullPointerException | NumberFormatException e) {
            amount = 0;
        }
        double commission = Math.round(amount * service.optDouble("commissionPercent", 0)) / 100.0;
        if (BankServer.str(body, "commissionType") != null) {
            return BankServer.commission(amount, commission);
        }
        String name = BankServer.str(body, "templateName");
        JSONObject operation = new JSONObject().put("description", "Шаблон изменён");
        if (body.optBoolean("onlyChangeTemplateParam")) {
            JSONObject template = TemplatesApi.find(server, BankServer.str(body, "templateId"));
            if (template == null) {
                return BankServer.error(3, "Шаблон не найден");
            }
            template.put("fields", new JSONObject(values));
            return BankServer.ok().put("operation", operation);
        }
        JSONArray fields = service.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            String value = values.get(fields.getJSONObject(i).getString("reqKey"));
            if (fields.getJSONObject(i).optBoolean("required") && (value == null || value.isEmpty())) {
                return BankServer.error(4, "Не заполнено поле «" + fields.getJSONObject(i).optString("title") + "»");
            }
        }
        if (body.optBoolean("onlySaveTemplate")) {
            if (name == null || name.isEmpty()) {
                return BankServer.error(4, "Не задано название шаблона");
            }
            operation.put("description", "Шаблон сохранён");
        } else {
            String payee = values.getOrDefault("op1", values.getOrDefault("account", values.get("uin")));
            operation = AccountsApi.debit(server, values.get("from"), amount + commission,
                    service.getString("serviceName") + (payee == null ? "" : " " + payee));
            if (operation.has("result")) {
                return operation;
            }
        }
        if (name != null && !name.isEmpty()) {
            TemplatesApi.add(server, name, serviceId, "SERVICE_PAYMENT")
                    .put("categoryCode", body.optString("orderFormType")).put("serviceId", serviceId)
                    .put("fields", new JSONObject(values));
        }
        return BankServer.ok().put("operation", operation);
    }
}
