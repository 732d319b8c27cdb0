/*
 * Holds private callback slots for serialization errors and tagged log messages.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {

    private var onSerializationError: ((error: SerializationException) -> Unit)? = null

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, unlike the
     * nullable handler above.
     */
    private lateinit var onConsoleLog: (tag: String, message: String) -> Unit

}
