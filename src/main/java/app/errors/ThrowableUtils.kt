/*
 * Adds a suppressed exception via SuppressionBridge, skipping self-suppression.
 */
package app.errors

import app.suppression.SuppressionBridge

fun Throwable.addSuppressedSafe(exception: Throwable) {
    if (this !== exception) {
        SuppressionBridge.implementation.addSuppressed(this, exception)
    }
}
