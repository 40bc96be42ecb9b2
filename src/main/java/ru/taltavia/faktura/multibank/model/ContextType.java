/*
 * Enum with no constants, so null is the only value a variable of this type can hold.
 */
package ru.taltavia.faktura.multibank.model;

public enum ContextType {
}
