package ru.taltavia.faktura.multibank.datamanager;

/**
 * The user has no account or card to pay from, so a payment form can't be built.
 */
public class NoPayAccountsException extends Exception {
}
