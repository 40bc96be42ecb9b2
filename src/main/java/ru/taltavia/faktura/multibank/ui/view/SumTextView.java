package ru.taltavia.faktura.multibank.ui.view;

/** Currency marks for sums. */
public final class SumTextView {

    private SumTextView() {
    }

    /** The sign of a currency code (RUB, USD, EUR), or the code itself; html gives the rouble as an entity. */
    public static String formatCode(String code, boolean html) {
        if ("RUB".equals(code)) {
            return html ? "&#8381;" : "\u20BD";
        }
        return "USD".equals(code) ? "$" : "EUR".equals(code) ? "\u20AC" : code == null ? "" : code;
    }
}
