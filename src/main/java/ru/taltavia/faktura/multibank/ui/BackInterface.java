package ru.taltavia.faktura.multibank.ui;

/** A fragment that decides itself what the back button does. */
public interface BackInterface {

    /** Returns true when the fragment has handled the back press. */
    boolean customBackBehaviour();
}
