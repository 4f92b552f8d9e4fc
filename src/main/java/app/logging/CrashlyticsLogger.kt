/*
 * Sends a message to Crashlytics as custom keys plus a recorded non-fatal exception. log sets the
 * "tag" and "message" keys first, then each extra pair, and only then records an Exception built
 * from the message. Because of this order, the keys are in place before the report they describe.
 */
package app.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger {
    companion object {
        fun log(message: String, tag: String, vararg moreInfo: Pair<String, Any?>?) {
            FirebaseCrashlytics.getInstance().setCustomKey("tag", tag)
            FirebaseCrashlytics.getInstance().setCustomKey("message", message)
            // Null pairs and pairs whose value is null are skipped without setting any key.
            for (pair in moreInfo) {
                if (null == pair) {
                    continue
                }
                val key = pair.first
                val value = pair.second
                if (null == value) {
                    continue
                }
                // Picks the setCustomKey overload by runtime type, so an extra named "tag" or
                // "message" overwrites the keys set above.
                when (value) {
                    is Boolean -> {
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
                    }
                    is Int -> {
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
                    }
                    is Long -> {
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
                    }
                    is Float -> {
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
                    }
                    is Double -> {
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
                    }
                    else -> {
                        // Every remaining type is cast to String, so a value other than Boolean,
                        // Int, Long, Float, Double or String throws ClassCastException.
                        FirebaseCrashlytics.getInstance().setCustomKey(key, value as String)
                    }
                }
            }

            FirebaseCrashlytics.getInstance().recordException(Exception(message))
        }

        fun logException(exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
}
