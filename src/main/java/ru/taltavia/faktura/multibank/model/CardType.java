/*
 * Card brands, each tied to an icon resource; from maps a name to its constant.
 */
package ru.taltavia.faktura.multibank.model;

import ru.taltavia.faktura.multibank.R;

public enum CardType {
    VISA(R.drawable.ic_card_visa),
    MASTERCARD(R.drawable.ic_card_mastercard),
    DEFAULT(R.drawable.ic_card_default);

    private final int icon;

    CardType(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public static CardType from(String name) {
        // Matching is exact on the constant name, so null, unknown or differently cased names give
        // DEFAULT; for example, visa gives DEFAULT.
        CardType type = JsonModel.enumOf(CardType.class, name);
        return type == null ? DEFAULT : type;
    }
}
