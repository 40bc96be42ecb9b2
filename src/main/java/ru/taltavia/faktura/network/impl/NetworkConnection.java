package ru.taltavia.faktura.network.impl;

/**
 * How a request reaches the server.
 */
public final class NetworkConnection {

    public enum Method {
        GET, POST
    }

    private NetworkConnection() {
    }
}
