/*
 * Checked exception that carries no message, cause or fields of its own.
 */
package ru.taltavia.faktura.multibank.datamanager;

public class NoPayAccountsException extends Exception {
}
