// Stand-in for org.koin.java.standalone.KoinJavaStarter of Koin 1.0 (koin-java 1.0 is not served):
// hands on to the served Koin's startKoin.
package org.koin.java.standalone

import org.koin.core.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

object KoinJavaStarter {

    /** A new application start is a new process: a Koin left from an earlier one is stopped first. */
    @JvmStatic
    fun startKoin(list: List<Module>): KoinApplication {
        stopKoin()
        return org.koin.core.context.startKoin { modules(list) }
    }
}
