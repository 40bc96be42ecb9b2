/*
 * Implemented by fragments that may handle back; returning true means the press was consumed.
 */
package ru.taltavia.faktura.multibank.ui;

public interface BackInterface {

    boolean customBackBehaviour();
}
