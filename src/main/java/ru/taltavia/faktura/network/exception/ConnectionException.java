package ru.taltavia.faktura.network.exception;

/**
 * The server could not be reached or answered with an HTTP error; messageRes is a string resource.
 */
public class ConnectionException extends Exception {

    private final int messageRes;

    public ConnectionException(int messageRes, Throwable cause) {
        super(cause);
        this.messageRes = messageRes;
    }

    public int getMessageRes() {
        return messageRes;
    }
}
