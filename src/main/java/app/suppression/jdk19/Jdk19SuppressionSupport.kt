/*
 * Calls addSuppressed directly on KitKat or later, or when the SDK level is unknown, and otherwise
 * uses the base class's reflective path; the level is read by reflection once.
 */
package app.suppression.jdk19

import android.os.Build
import app.suppression.SuppressionSupport

abstract class Jdk19SuppressionSupport : SuppressionSupport() {
    // an unknown SDK level counts as new enough
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkIntHolder.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    override fun addSuppressed(
        cause: Throwable,
        exception: Throwable,
    ) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkIntHolder {
        /**
         * A missing class or field, a non-Int value, or a value of zero or less all yield null.
         */
        val sdkInt: Int? = try {
            val buildVersion = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = buildVersion.getField("SDK_INT")
            (sdkIntField.get(null) as? Int)
        } catch (_: Throwable) {
            null
        }
            ?.takeIf { it > 0 }
    }
}
