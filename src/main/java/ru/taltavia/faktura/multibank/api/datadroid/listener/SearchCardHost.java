package ru.taltavia.faktura.multibank.api.datadroid.listener;

import ru.taltavia.faktura.multibank.model.Card;

/**
 * A screen (a DataDroidFragment) that looks for one card in the user's accounts through
 * SearchCardInAccountsListner.
 */
public interface SearchCardHost {

    String getAccountNumber();

    String getPanTail();

    /** Gets the card found, or null when no card of the account has that tail. */
    void endSearchCard(Card card);
}
