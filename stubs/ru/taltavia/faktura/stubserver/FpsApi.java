package ru.taltavia.faktura.stubserver;

final class FpsApi {

    static void register(BankServer server) {
    }
}
