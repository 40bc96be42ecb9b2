/*
 * Maps currency codes to symbols. RUB gives an HTML entity when html is set, unknown codes pass
 * through unchanged, and null gives an empty string.
 */
package ru.taltavia.faktura.multibank.ui.view;

public final class SumTextView {

    private SumTextView() {
    }

    public static String formatCode(String code, boolean html) {
        if ("RUB".equals(code)) {
            return html ? "&#8381;" : "\u20BD";
        }
        return "USD".equals(code) ? "$" : "EUR".equals(code) ? "\u20AC" : code == null ? "" : code;
    }
}
