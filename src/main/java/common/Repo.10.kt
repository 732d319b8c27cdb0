/*
 * Defines a Koin component class that can hold a callback for serialization failures.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

@Suppress("TooManyFunctions", "UnusedPrivateProperty")
class Repo : KoinComponent {
    /**
     * Starts as null, meaning no callback has been set.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null
}
