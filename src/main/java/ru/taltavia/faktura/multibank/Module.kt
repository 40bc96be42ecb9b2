/*
 * Declares a Koin module with no definitions, exposed to Java callers as a static field.
 */
package ru.taltavia.faktura.multibank

import org.koin.dsl.module

@JvmField
val appModule = module { }
