/*
 * Repo is a Koin component that holds an optional callback taking a SerializationException.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {

    /**
     * Null means no callback is registered.
     */
    private var onSerializationError : ((SerializationException) -> Unit)? = null

}
