/*
 * Checked exception for a response that cannot be read, built from a message or from a cause such
 * as a JSON parse error.
 */
package ru.taltavia.faktura.network.exception;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
