package ru.taltavia.faktura.multibank.api.datadroid;

import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;

/**
 * Runs requests off the main thread; their listeners are called on the main thread.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager from() {
        return INSTANCE;
    }

    public void execute(Request request) {
        RequestService.execute(request);
    }
}
