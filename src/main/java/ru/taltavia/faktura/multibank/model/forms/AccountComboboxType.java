package ru.taltavia.faktura.multibank.model.forms;

/** Which of the user's accounts and cards an accounts control offers. */
public enum AccountComboboxType {
    PAYMENT,
    FPS_ORGANIZATION
}
