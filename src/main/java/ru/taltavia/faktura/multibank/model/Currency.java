package ru.taltavia.faktura.multibank.model;

/** Currency of an account or an amount; travels as its code ("RUB"). */
public enum Currency {
    RUB, USD, EUR;

    public String getCode() {
        return name();
    }

    /** The currency with this code, or null. */
    public static Currency from(String code) {
        return JsonModel.enumOf(Currency.class, code);
    }

    /** A screen whose form follows the currency of the chosen account. */
    public interface FormHost {
        void currencyChange(Currency currency);
    }
}
