/*
 * Minimal contract that lets callers hide a screen's progress indicator.
 */
package ru.taltavia.faktura.multibank.ui.view;

public interface ViewStateInterface {

    void progressHide();
}
