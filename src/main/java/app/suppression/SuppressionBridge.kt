package app.suppression

import app.suppression.jdk19.Jdk19SuppressionSupport

object SuppressionBridge {
    // Jdk19SuppressionSupport is abstract only to be extended; this plain subclass is the one in use.
    val implementation: SuppressionSupport = object : Jdk19SuppressionSupport() {}
}
