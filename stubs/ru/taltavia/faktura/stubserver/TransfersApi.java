package ru.taltavia.faktura.stubserver;

final class TransfersApi {

    static void register(BankServer server) {
    }
}
