// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: the errors the
// container raises when a definition is missing, ambiguous, circular or declared twice.
package org.koin.core

/** No definition answers the requested type (and name). */
class NoBeanDefFoundException(msg: String) : RuntimeException(msg)

/** A definition could not be resolved: several candidates, a cycle, a wrong bound type, or a failing definition. */
class DependencyResolutionException(msg: String, cause: Throwable? = null) : RuntimeException(msg, cause)

/** Two definitions were declared for the same type and name. */
class BeanOverrideException(msg: String) : RuntimeException(msg)

/** get/inject was called before startKoin. */
class KoinNotStartedException(msg: String) : IllegalStateException(msg)
