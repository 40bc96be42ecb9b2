package ru.taltavia.faktura.multibank.ui.view;

/** Currency marks for sums. */
public final class SumTextView {

    private SumTextView() {
    }

    /**
     * The sign of a currency code (alphabetic or numeric: RUB/810/643, USD/840, EUR/978), or the
     * code itself for other currencies. With html set, the rouble sign is an HTML entity.
     */
    public static String formatCode(String code, boolean html) {
        if (code == null) {
            return "";
        }
        switch (code.toUpperCase()) {
            case "RUB":
            case "RUR":
            case "810":
            case "643":
                return html ? "&#8381;" : "\u20BD";
            case "USD":
            case "840":
                return "$";
            case "EUR":
            case "978":
                return "\u20AC";
            default:
                return code;
        }
    }
}
