/*
 * Supported currency codes. from returns null for a null or unknown code instead of throwing.
 */
package ru.taltavia.faktura.multibank.model;

public enum Currency {
    RUB, USD, EUR;

    public String getCode() {
        return name();
    }

    public static Currency from(String code) {
        return JsonModel.enumOf(Currency.class, code);
    }

    public interface FormHost {
        void currencyChange(Currency currency);
    }
}
