// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: one definition
// (single or factory) with its primary type, its name and the secondary types added by `bind`.
package org.koin.core

import kotlin.reflect.KClass

class BeanDefinition<T>(
    val name: String,
    val primaryType: KClass<*>,
    val kind: Kind,
    val definition: () -> T
) {
    enum class Kind { SINGLE, FACTORY }

    /** Primary type first, then the bound ones. */
    val types: MutableList<KClass<*>> = mutableListOf(primaryType)

    /** Registers this definition under [clazz] too: `factory { Vm() } bind ViewModel::class`. */
    infix fun bind(clazz: KClass<*>): BeanDefinition<T> {
        if (types.none { it.java == clazz.java }) types.add(clazz)
        return this
    }

    internal fun answers(clazz: Class<*>): Boolean = types.any { it.java == clazz }

    override fun toString(): String {
        val kindName = if (kind == Kind.SINGLE) "single" else "factory"
        val named = if (name.isEmpty()) "" else " named '$name'"
        val bound = if (types.size > 1) " bound to " + types.drop(1).joinToString { it.java.name } else ""
        return "$kindName<${primaryType.java.name}>$named$bound"
    }
}
