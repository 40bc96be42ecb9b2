package ru.taltavia.faktura.stubserver;

final class AddCardApi {

    static void register(BankServer server) {
    }
}
