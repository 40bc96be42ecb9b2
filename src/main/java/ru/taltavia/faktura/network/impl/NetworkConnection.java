package ru.taltavia.faktura.network.impl;

/**
 * HTTP settings shared by the requests and RequestService.
 */
public final class NetworkConnection {

    public enum Method {
        GET, POST
    }

    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;

    private NetworkConnection() {
    }
}
