// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: `module { }`, which
// collects definitions; the block runs when startKoin loads the module into a context.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

/** A module: loading it into a context declares its definitions there. */
typealias Module = (KoinContext) -> ModuleDefinition

fun module(definition: ModuleDefinition.() -> Unit): Module =
    { context -> ModuleDefinition(context).apply(definition) }
