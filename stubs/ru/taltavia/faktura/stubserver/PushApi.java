package ru.taltavia.faktura.stubserver;

final class PushApi {

    static void register(BankServer server) {
    }
}
