/*
 * Defines Repo, a Koin component holding an optional, initially null serialization-error callback.
 */
package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {
    private var onSerializationError: ((SerializationException) -> Unit)? = null
}
