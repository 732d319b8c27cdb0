package common

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo : KoinComponent {

    // Called whenever a response body cannot be decoded
    var onSerializationError: ((SerializationException) -> Unit)? = null
    
    // endregion
}
