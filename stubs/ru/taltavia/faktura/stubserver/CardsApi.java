package ru.taltavia.faktura.stubserver;

final class CardsApi {

    static void register(BankServer server) {
    }
}
