/*
 * Stand-in for the bank server's payments service (part of the stub bank server): the services
 * catalogue, payment form params, form change events and service payments, kept in
 * data/payments.json's in-memory copy (templates in CORE's data/templates.json, money through
 * AccountsApi.debit).
 *
 * data/payments.json: {"categories": {CategoryType name: [service id]}, "services": {id: Service},
 *   "debts": {personal account: debt}, "orderForms": {Order.Type name: OrderForm}}
 *   Service {"serviceName", "phone", "submitButton", "agreement", "commissionPercent",
 *            "pfmCategoryCode", "fields": [Field], "onChange": [Field]}
 *   A billing form is a service's {"serviceId", "serviceName", "phone", "submitButton", "agreement",
 *   "fields"}. A field with "onChangeEvent" asks json/elfOnChangeEvent for the form, which then holds
 *   the service's "onChange" fields after it, the sum "op2" set to the debt of the personal account.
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

    /** Template field -> FPS order form key. */
    private static final String[][] FPS_KEYS = {{"orgName", "toTSCName"}, {"amount", "sumS"},
            {"purpose", "purpose"}, {"from", "from"}};

    private PaymentsApi() {
    }

    static void register(BankServer server) {
        server.json("json/services", body -> {
            JSONArray services = new JSONArray();
            JSONArray ids = payments(server).getJSONObject("categories").optJSONArray(body.optString("categoryCode"));
            for (int i = 0; ids != null && i < ids.length(); i++) {
                services.put(billingForm(server, ids.getString(i)));
            }
            return BankServer.ok().put("services", services);
        });
        server.json("json/formParams", body -> formParams(server, body));
        server.json("json/elfOnChangeEvent", body -> changeEvent(server, body));
        server.json("json/elfPayService", body -> pay(server, body));
    }

    private static JSONObject payments(BankServer server) {
        return server.data("payments");
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    /** The service's billing form, or null. */
    private static JSONObject billingForm(BankServer server, String serviceId) throws JSONException {
        JSONObject service = payments(server).getJSONObject("services").optJSONObject(serviceId);
        if (service == null) {
            return null;
        }
        JSONObject form = new JSONObject().put("serviceId", serviceId);
        for (String key : new String[]{"serviceName", "phone", "submitButton", "agreement", "fields"}) {
            form.putOpt(key, service.opt(key));
        }
        return copy(form);
    }

    private static JSONObject template(BankServer server, String templateId) {
        JSONArray templates = server.data("templates").optJSONArray("templates");
        for (int i = 0; templateId != null && i < templates.length(); i++) {
            if (templateId.equals(templates.optJSONObject(i).optString("templateId"))) {
                return templates.optJSONObject(i);
            }
        }
        return null;
    }

    /** Form params of a service (by category, service or template) or of another order type. */
    private static JSONObject formParams(BankServer server, JSONObject body) throws JSONException {
        JSONObject template = template(server, str(body, "templateId"));
        JSONObject values = template == null || !template.has("fields") ? new JSONObject()
                : template.getJSONObject("fields");
        String orderType = template == null ? body.optString("orderType") : template.optString("orderFormType");
        JSONObject params = new JSONObject().put("canSaveTemplate", true);
        if (!"SERVICE_PAYMENT".equals(orderType)) {
            JSONObject known = payments(server).getJSONObject("orderForms").optJSONObject(orderType);
            JSONObject orderForm = known == null ? new JSONObject() : copy(known);
            for (String[] keys : FPS_KEYS) {
                orderForm.putOpt(keys[1], values.opt(keys[0]));
            }
            if (orderForm.has("sumS")) {
                orderForm.put("sum", orderForm.getDouble("sumS"));
            }
            return BankServer.ok().put("formParams", params.put("orderForm", orderForm));
        }
        // a template's own service wins over the one the form was opened for
        String serviceId = template != null ? template.optString("serviceId") : body.optString("serviceId", null);
        if (serviceId == null) {
            JSONArray ids = payments(server).getJSONObject("categories").optJSONArray(body.optString("categoryCode"));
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
        return BankServer.ok().put("formParams", params.put("billingForm", form).put("canChangePfmCategory", true)
                .put("pfmCategoryCode", payments(server).getJSONObject("services").getJSONObject(serviceId)
                        .optString("pfmCategoryCode")));
    }

    /** The string under key; null when it is absent or JSON null. */
    private static String str(JSONObject body, String key) {
        return body.isNull(key) ? null : body.optString(key);
    }

    /** The request's "fields" [{reqKey, value}] as a map. */
    private static Map<String, String> values(JSONObject body) {
        Map<String, String> values = new HashMap<>();
        JSONArray fields = body.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            values.put(field.optString("reqKey"), field.optString("value", null));
        }
        return values;
    }

    /**
     * The form after a change of a field with "onChangeEvent": the service's "onChange" fields
     * follow it, the sum set to the personal account's debt. Error 6 when the form got new fields,
     * 8 when only values changed. The answer's form has no serviceId (the app keeps its own).
     */
    private static JSONObject changeEvent(BankServer server, JSONObject body) throws JSONException {
        JSONObject service = payments(server).getJSONObject("services").optJSONObject(body.optString("serviceId"));
        if (service == null || !service.has("onChange")) {
            return BankServer.error(3, "Услуга не найдена");
        }
        Map<String, String> values = values(body);
        String changed = body.optString("lastParamName");
        Object debt = payments(server).getJSONObject("debts").opt(String.valueOf(values.get(changed)));
        if (debt == null) {
            return BankServer.error(3, "Лицевой счёт не найден");
        }
        JSONObject form = billingForm(server, body.optString("serviceId"));
        form.remove("serviceId");
        JSONArray fields = new JSONArray();
        JSONArray extra = service.getJSONArray("onChange");
        boolean grown = false;
        for (int i = 0; i < form.getJSONArray("fields").length(); i++) {
            fields.put(form.getJSONArray("fields").getJSONObject(i));
            if (form.getJSONArray("fields").getJSONObject(i).getString("reqKey").equals(changed)) {
                for (int e = 0; e < extra.length(); e++) {
                    fields.put(copy(extra.getJSONObject(e)));
                    grown |= !values.containsKey(extra.getJSONObject(e).getString("reqKey"));
                }
            }
        }
        values.put("op2", String.valueOf(debt));
        for (int i = 0; i < fields.length(); i++) {
            fields.getJSONObject(i).putOpt("value", values.get(fields.getJSONObject(i).getString("reqKey")));
        }
        form.put("fields", fields);
        return BankServer.error(grown ? 6 : 8, "Данные формы изменились").put("billingForm", form);
    }

    /** A payment, its commission, or only saving / changing a template. */
    private static JSONObject pay(BankServer server, JSONObject body) throws JSONException {
        String serviceId = body.optString("serviceId");
        JSONObject service = payments(server).getJSONObject("services").optJSONObject(serviceId);
        if (service == null) {
            return BankServer.error(3, "Услуга не найдена");
        }
        Map<String, String> values = values(body);
        double amount = parse(values.get("op2"));
        double commission = Math.round(amount * service.optDouble("commissionPercent", 0)) / 100.0;
        if (str(body, "commissionType") != null) {
            return BankServer.ok().put("commission", new JSONObject().put("filled", true)
                    .put("commissionAmount", commission).put("commissionCurrency", "RUB")
                    .put("totalAmount", amount + commission).put("totalCurrency", "RUB"));
        }
        String templateName = str(body, "templateName");
        if (body.optBoolean("onlyChangeTemplateParam")) {
            JSONObject template = template(server, str(body, "templateId"));
            if (template == null) {
                return BankServer.error(3, "Шаблон не найден");
            }
            template.put("fields", new JSONObject(values));
            return BankServer.ok().put("operation", new JSONObject().put("description", "Шаблон изменён"));
        }
        JSONArray fields = service.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String value = values.get(field.getString("reqKey"));
            if (field.optBoolean("required") && (value == null || value.isEmpty())) {
                return BankServer.error(4, "Не заполнено поле «" + field.optString("title") + "»");
            }
        }
        JSONObject operation = new JSONObject().put("description", "Шаблон сохранён");
        if (body.optBoolean("onlySaveTemplate") && (templateName == null || templateName.isEmpty())) {
            return BankServer.error(4, "Не задано название шаблона");
        } else if (!body.optBoolean("onlySaveTemplate")) {
            String payee = values.getOrDefault("op1", values.getOrDefault("account", values.get("uin")));
            operation = AccountsApi.debit(server, values.get("from"), amount + commission,
                    service.getString("serviceName") + (payee == null ? "" : " " + payee));
            if (operation.has("result")) {
                return operation;
            }
        }
        if (templateName != null && !templateName.isEmpty()) {
            saveTemplate(server, templateName, body.optString("orderFormType"), serviceId, values);
        }
        return BankServer.ok().put("operation", operation);
    }

    private static double parse(String sum) {
        try {
            return sum == null ? 0 : Double.parseDouble(sum);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void saveTemplate(BankServer server, String name, String categoryCode, String serviceId,
                                     Map<String, String> values) throws JSONException {
        JSONArray templates = server.data("templates").getJSONArray("templates");
        long id = 100;
        for (int i = 0; i < templates.length(); i++) {
            id = Math.max(id, templates.getJSONObject(i).optLong("templateId"));
        }
        templates.put(new JSONObject().put("templateId", id + 1).put("orderId", 5000 + id + 1)
                .put("templateName", name).put("templateIconType", serviceId)
                .put("orderFormType", "SERVICE_PAYMENT").put("editable", true)
                .put("categoryCode", categoryCode).put("serviceId", serviceId).put("fields", new JSONObject(values)));
    }
}
