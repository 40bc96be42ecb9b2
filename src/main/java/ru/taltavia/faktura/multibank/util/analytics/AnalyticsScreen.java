package ru.taltavia.faktura.multibank.util.analytics;

/**
 * A screen that reports its view to Analytics.
 */
public interface AnalyticsScreen {

    void onScreenView();
}
