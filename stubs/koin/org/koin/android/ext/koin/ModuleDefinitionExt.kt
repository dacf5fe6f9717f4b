// Replacement for Koin 1.x (org.koin:koin-android), written from the app's callers: androidContext()
// inside a module, the Context (the Application) given to startKoin.
package org.koin.android.ext.koin

import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidContext(): Context = koinContext.resolveInstance(Context::class)
