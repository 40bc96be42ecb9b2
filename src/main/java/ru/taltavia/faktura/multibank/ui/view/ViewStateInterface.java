package ru.taltavia.faktura.multibank.ui.view;

/**
 * The state of a screen that loads data: what request listeners switch.
 */
public interface ViewStateInterface {

    void progressHide();
}
