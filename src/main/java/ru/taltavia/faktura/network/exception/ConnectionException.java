/*
 * Checked exception for a failed connection, carrying a cause and an int. RequestService fills the
 * int with a string resource id and later resolves it to the text it gives listeners.
 */
package ru.taltavia.faktura.network.exception;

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
