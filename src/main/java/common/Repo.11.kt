/*
 * Declares a Koin component holding private callbacks for console logging and serialization
 * errors.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {
    /**
     * Defaults to a no-op, so it can be called without a null check.
     */
    private var onConsoleLog: (String, String) -> Unit = { _, _ -> }
    /**
     * Stays null until assigned.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null
}
