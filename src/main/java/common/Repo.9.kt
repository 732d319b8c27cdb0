/*
 * Declares a Koin component that holds an optional callback for serialization errors.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {
    /**
     * Starts as null, so no callback exists until one is assigned.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

}
