package ru.taltavia.faktura.multibank.model;

/** The context a payment form is opened from; this code opens none of them (always null). */
public enum ContextType {
}
