package ru.taltavia.faktura.stubserver;

final class TemplatesApi {

    static void register(BankServer server) {
    }
}
