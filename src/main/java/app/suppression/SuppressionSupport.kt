/*
 * Adds suppressed exceptions through a Throwable.addSuppressed method looked up once by
 * reflection, and supplies a default Random; subclasses may override either one.
 */
package app.suppression

import app.random.DefaultRandom
import java.lang.reflect.Method
import kotlin.random.Random

abstract class SuppressionSupport {
    open fun addSuppressed(
        cause: Throwable,
        exception: Throwable,
    ) {
        // When the lookup found no one-argument addSuppressed, this does nothing.
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = DefaultRandom()

    private object MethodCache {
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
        }

        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}
