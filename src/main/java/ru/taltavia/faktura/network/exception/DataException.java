package ru.taltavia.faktura.network.exception;

/**
 * The answer (or a push) could not be read.
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
