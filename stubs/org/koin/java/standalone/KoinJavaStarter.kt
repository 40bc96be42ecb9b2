// Stand-in for koin-java 1.0's KoinJavaStarter: stops an earlier Koin, then starts the served Koin.
package org.koin.java.standalone

import org.koin.core.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

object KoinJavaStarter {

    @JvmStatic
    fun startKoin(list: List<Module>): KoinApplication {
        stopKoin()
        return org.koin.core.context.startKoin { modules(list) }
    }
}
