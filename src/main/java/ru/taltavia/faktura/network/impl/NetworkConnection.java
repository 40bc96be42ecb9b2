/*
 * Non-instantiable holder of the Method enum, the two HTTP verbs a Request can use. RequestService
 * sends the enum name as the request method.
 */
package ru.taltavia.faktura.network.impl;

public final class NetworkConnection {

    public enum Method {
        GET, POST
    }

    private NetworkConnection() {
    }
}
