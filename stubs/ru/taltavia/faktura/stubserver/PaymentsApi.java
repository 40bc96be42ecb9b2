package ru.taltavia.faktura.stubserver;

final class PaymentsApi {

    static void register(BankServer server) {
    }
}
