/*
 * Billing categories, each tied to the string resource id that getName returns. TemplatesHelper
 * matches category codes against their constant names.
 */
package ru.taltavia.faktura.multibank.model;

import ru.taltavia.faktura.multibank.R;

public enum CategoryType {
    BILLING_ITEM1(R.string.category_billing_item1),
    BILLING_ITEM2(R.string.category_billing_item2),
    BILLING_ITEM3(R.string.category_billing_item3),
    BILLING_ITEM4(R.string.category_billing_item4);

    private final int name;

    CategoryType(int name) {
        this.name = name;
    }

    public int getName() {
        return name;
    }
}
