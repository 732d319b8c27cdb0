/*
 * Process-wide holder of the current locale string, safe to read from any thread.
 */
package common

/**
 * The app's content locale (as the feature flag and the static localizations name it, e.g.
 * "en-US", "de", "pt-br"); "en-US" until changeLocale sets another.
 */
object Localize {
    const val DEFAULT_LOCALE = "en-US"

    /**
     * Renamed on the JVM because getLocale below would clash with the default getter name.
     */
    @get:JvmName("locale")
    @Volatile
    var locale: String = DEFAULT_LOCALE
        private set

    /** Callers use both the property and the getter form. */
    fun getLocale(): String = locale

    /** A blank locale falls back to the default. */
    fun changeLocale(newLocale: String?) {
        // For example, " de " becomes "de", and null, "" and "  " all become "en-US".
        locale = newLocale?.trim()?.takeIf { it.isNotEmpty() } ?: DEFAULT_LOCALE
    }
}
