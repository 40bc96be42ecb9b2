/*
 * Stand-in for the bank server's templates service: the user's payment templates, kept in
 * data/templates.json as {"templates": [Template JSON...]}. Besides the Template fields a template
 * holds "categoryCode" and "serviceId" (service payments) and "fields" (its saved form values).
 */
package ru.taltavia.faktura.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TemplatesApi {

    static void register(BankServer server) {
        server.json("json/templates", body ->
                BankServer.ok().put("templates", server.data("templates").getJSONArray("templates")));
    }

    static JSONObject find(BankServer server, String templateId) {
        JSONArray templates = server.data("templates").optJSONArray("templates");
        for (int i = 0; templateId != null && i < templates.length(); i++) {
            if (templateId.equals(templates.optJSONObject(i).optString("templateId"))) {
                return templates.optJSONObject(i);
            }
        }
        return null;
    }

    /** Adds an editable template under the next free id. */
    static JSONObject add(BankServer server, String name, String iconType, String orderFormType) throws JSONException {
        JSONArray templates = server.data("templates").getJSONArray("templates");
        long id = 100;
        for (int i = 0; i < templates.length(); i++) {
            id = Math.max(id, templates.getJSONObject(i).optLong("templateId"));
        }
        JSONObject template = new JSONObject().put("templateId", id + 1).put("orderId", 5000 + id + 1)
                .put("templateName", name).put("templateIconType", iconType)
                .put("orderFormType", orderFormType).put("editable", true);
        templates.put(template);
        return template;
    }
}
