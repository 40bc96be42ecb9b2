/*
 * Selects which sources an account combobox lists: payment mode adds cards.
 */
package ru.taltavia.faktura.multibank.model.forms;

public enum AccountComboboxType {
    PAYMENT,
    FPS_ORGANIZATION
}
