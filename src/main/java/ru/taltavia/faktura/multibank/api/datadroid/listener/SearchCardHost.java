/*
 * Supplies an account number and a card tail for a card search, and receives the resulting card.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.model.Card;

public interface SearchCardHost {

    String getAccountNumber();

    String getPanTail();

    void endSearchCard(Card card);
}
