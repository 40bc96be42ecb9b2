/*
 * Holds one shared instance that passes each request straight to RequestService, adding no
 * queueing or state of its own.
 */
package ru.taltavia.faktura.multibank.api.datadroid;

import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager from() {
        return INSTANCE;
    }

    public void execute(Request request) {
        RequestService.execute(request);
    }
}
