package ru.taltavia.faktura.multibank.datamanager;

import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The user's session, one per process.
 */
public final class Session {

    private static final Session INSTANCE = new Session();

    private Session() {
    }

    public static Session getInstance() {
        return INSTANCE;
    }

    /** The full ("multi-window") app rather than lite mode. */
    public boolean isMW() {
        return !FakturaApp.isLiteMode();
    }
}
