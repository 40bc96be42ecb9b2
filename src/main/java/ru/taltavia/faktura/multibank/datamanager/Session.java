/*
 * Single shared instance whose isMW returns true exactly when FakturaApp reports that lite mode is
 * off.
 */
package ru.taltavia.faktura.multibank.datamanager;

import ru.taltavia.faktura.multibank.util.FakturaApp;

public final class Session {

    private static final Session INSTANCE = new Session();

    private Session() {
    }

    public static Session getInstance() {
        return INSTANCE;
    }

    public boolean isMW() {
        return !FakturaApp.isLiteMode();
    }
}
