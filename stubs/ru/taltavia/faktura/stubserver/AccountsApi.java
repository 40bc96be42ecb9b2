package ru.taltavia.faktura.stubserver;

final class AccountsApi {

    static void register(BankServer server) {
    }
}
