package ru.taltavia.faktura.multibank

import org.koin.dsl.module

/** The app's Koin module, started by FakturaApp. */
@JvmField
val appModule = module { }
