package ru.taltavia.faktura.stubserver;

final class FeedApi {

    static void register(BankServer server) {
    }
}
