/*
 * Declares a Koin component holding an optional handler for serialization failures.
 */
package common

import common.models.ResponseDataObject
import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {

    /**
     * Starts null, so any invocation must go through a safe call.
     */
    private var onSerializationError: ((SerializationException) -> Unit)? = null

}
