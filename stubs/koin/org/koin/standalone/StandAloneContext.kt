// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: the process-wide
// context that startKoin fills, and KoinComponent with its get/inject extensions.
package org.koin.standalone

import org.koin.core.KoinContext
import org.koin.core.KoinNotStartedException
import org.koin.dsl.module.Module

object StandAloneContext {

    @Volatile
    private var current: KoinContext? = null

    /** The running context; throws when startKoin has not run. */
    val koinContext: KoinContext
        get() = current
            ?: throw KoinNotStartedException("Koin has not been started: call startKoin(...) in Application.onCreate first")

    /** Loads [modules] into [context] and makes it the running context (a previous one is closed). */
    fun start(context: KoinContext, modules: List<Module>): KoinContext {
        current?.close()
        modules.forEach { it(context) }
        current = context
        context.logger.info("Koin started with ${context.definitionCount} definitions")
        return context
    }
}

/** Marks a class that reads from the running Koin context with get()/inject(). */
interface KoinComponent

inline fun <reified T : Any> KoinComponent.get(name: String = ""): T =
    StandAloneContext.koinContext.resolveInstance(T::class, name)

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koinContext.resolveInstance(T::class, name) }
