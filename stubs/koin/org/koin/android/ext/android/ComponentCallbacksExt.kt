// Replacement for Koin 1.x (org.koin:koin-android), written from the app's callers: startKoin on the
// Application and get/inject/getKoin on any ComponentCallbacks (Application, Activity, Service).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.android.logger.AndroidLogger
import org.koin.core.KoinContext
import org.koin.dsl.module.module
import org.koin.dsl.module.Module
import org.koin.log.Logger
import org.koin.standalone.StandAloneContext

/**
 * Starts Koin with [modules]; [androidContext] is declared as Context (and as Application when it
 * is one) and is what androidContext() gives. A second start replaces the running context.
 */
fun ComponentCallbacks.startKoin(
    androidContext: Context,
    modules: List<Module>,
    logger: Logger = AndroidLogger()
): KoinContext {
    val androidModule = module {
        val declared = single { androidContext }
        if (androidContext is Application) declared bind Application::class
    }
    return StandAloneContext.start(KoinContext(logger), listOf(androidModule) + modules)
}

inline fun <reified T : Any> ComponentCallbacks.get(name: String = ""): T =
    StandAloneContext.koinContext.resolveInstance(T::class, name)

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.resolveInstance(T::class, name) }

fun ComponentCallbacks.getKoin(): KoinContext = StandAloneContext.koinContext
