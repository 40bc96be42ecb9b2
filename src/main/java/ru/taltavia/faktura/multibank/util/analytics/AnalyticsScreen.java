/*
 * Callback that a screen implements to report that it was viewed to analytics.
 */
package ru.taltavia.faktura.multibank.util.analytics;

public interface AnalyticsScreen {

    void onScreenView();
}
