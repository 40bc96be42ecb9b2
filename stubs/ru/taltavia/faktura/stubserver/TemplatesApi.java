/*
 * Stand-in for the bank server's templates service: the user's payment templates, kept in
 * data/templates.json as {"templates": [Template JSON...]}. Besides the Template fields a template
 * holds "categoryCode" and "serviceId" (service payments) and "fields" (its saved form values).
 */
package ru.taltavia.faktura.stubserver;

final class TemplatesApi {

    static void register(BankServer server) {
        server.json("json/templates", body ->
                BankServer.ok().put("templates", server.data("templates").getJSONArray("templates")));
    }
}
