// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: the container that
// holds the loaded definitions, keeps single instances (created lazily, once per definition) and
// resolves get<T>(name) by type and optional name, the type matching a primary or a bound type.
package org.koin.core

import kotlin.reflect.KClass
import org.koin.log.Logger

class KoinContext(val logger: Logger) {

    private val definitions = mutableListOf<BeanDefinition<*>>()

    // one slot per single definition; a slot holds the instance once it has been created (null included)
    private class Slot(val value: Any?)
    private val singles = HashMap<BeanDefinition<*>, Slot>()
    private val lock = Any()

    // definitions being resolved on the current thread, to report a cycle instead of overflowing the stack
    private val resolving = ThreadLocal.withInitial { ArrayList<BeanDefinition<*>>() }

    /** Resolves an instance of [T] (optionally by [name]) from the loaded definitions. */
    inline fun <reified T : Any> get(name: String = ""): T = resolveInstance(T::class, name)

    /** Adds [definition]; a second definition of the same primary type and name is an error. */
    fun declare(definition: BeanDefinition<*>) {
        synchronized(lock) {
            val clash = definitions.firstOrNull {
                it.name == definition.name && it.primaryType.java == definition.primaryType.java
            }
            if (clash != null) {
                val msg = "Koin: $definition is declared twice (already as $clash)"
                logger.err(msg)
                throw BeanOverrideException(msg)
            }
            definitions.add(definition)
        }
    }

    val definitionCount: Int get() = synchronized(lock) { definitions.size }

    /** Finds the one definition for [clazz]/[name] and gives its instance. */
    fun <T : Any> resolveInstance(clazz: KClass<T>, name: String = ""): T {
        val definition = findDefinition(clazz.java, name)
        val chain = resolving.get()
        if (chain.contains(definition)) {
            val msg = "Koin: circular definitions while resolving ${describe(clazz.java, name)}: " +
                (chain + definition).joinToString(" -> ")
            logger.err(msg)
            throw DependencyResolutionException(msg)
        }
        chain.add(definition)
        val instance = try {
            instanceOf(definition)
        } finally {
            chain.removeAt(chain.size - 1)
        }
        if (instance != null && !clazz.javaObjectType.isInstance(instance)) {
            val msg = "Koin: $definition gave a ${instance.javaClass.name}, which is not a ${clazz.java.name}"
            logger.err(msg)
            throw DependencyResolutionException(msg)
        }
        @Suppress("UNCHECKED_CAST")
        return instance as T
    }

    private fun findDefinition(clazz: Class<*>, name: String): BeanDefinition<*> {
        val byType = synchronized(lock) { definitions.filter { it.answers(clazz) } }
        val candidates = when {
            name.isNotEmpty() -> byType.filter { it.name == name }
            // without a name, an unnamed definition is preferred; a lone named one also answers
            byType.any { it.name.isEmpty() } -> byType.filter { it.name.isEmpty() }
            else -> byType
        }
        if (candidates.isEmpty()) {
            val msg = "Koin: no definition found for ${describe(clazz, name)}" +
                (if (byType.isNotEmpty()) "; definitions of that type: " + byType.joinToString() else "") +
                " - check the modules given to startKoin"
            logger.err(msg)
            throw NoBeanDefFoundException(msg)
        }
        if (candidates.size > 1) {
            val msg = "Koin: several definitions found for ${describe(clazz, name)}: " +
                candidates.joinToString() + " - ask for one by name"
            logger.err(msg)
            throw DependencyResolutionException(msg)
        }
        return candidates[0]
    }

    private fun instanceOf(definition: BeanDefinition<*>): Any? {
        if (definition.kind == BeanDefinition.Kind.FACTORY) {
            logger.debug("Koin: new instance of $definition")
            return create(definition)
        }
        synchronized(lock) {
            singles[definition]?.let { return it.value }
            logger.debug("Koin: creating $definition")
            val value = create(definition)
            singles[definition] = Slot(value)
            return value
        }
    }

    private fun create(definition: BeanDefinition<*>): Any? =
        try {
            definition.definition()
        } catch (e: NoBeanDefFoundException) {
            throw e
        } catch (e: DependencyResolutionException) {
            throw e
        } catch (e: BeanOverrideException) {
            throw e
        } catch (e: Exception) {
            val msg = "Koin: the definition $definition failed: $e"
            logger.err(msg)
            throw DependencyResolutionException(msg, e)
        }

    /** Drops all definitions and instances (used when startKoin runs again). */
    fun close() {
        synchronized(lock) {
            singles.clear()
            definitions.clear()
        }
    }

    private fun describe(clazz: Class<*>, name: String) =
        "type '${clazz.name}'" + if (name.isEmpty()) "" else " named '$name'"
}
