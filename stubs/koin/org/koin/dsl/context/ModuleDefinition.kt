// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: the receiver of
// `module { }`, which declares singles and factories and resolves get() inside their definitions.
package org.koin.dsl.context

import org.koin.core.BeanDefinition
import org.koin.core.KoinContext

class ModuleDefinition(val koinContext: KoinContext) {

    /** One instance per (type, name), created at the first get and shared afterwards. */
    inline fun <reified T : Any> single(name: String = "", noinline definition: () -> T): BeanDefinition<T> =
        declare(BeanDefinition(name, T::class, BeanDefinition.Kind.SINGLE, definition))

    /** A new instance at each get. */
    inline fun <reified T : Any> factory(name: String = "", noinline definition: () -> T): BeanDefinition<T> =
        declare(BeanDefinition(name, T::class, BeanDefinition.Kind.FACTORY, definition))

    /** Resolves [T] (optionally by [name]) from all loaded definitions, when the enclosing definition runs. */
    inline fun <reified T : Any> get(name: String = ""): T = koinContext.resolveInstance(T::class, name)

    fun <T> declare(definition: BeanDefinition<T>): BeanDefinition<T> {
        koinContext.declare(definition)
        return definition
    }
}
