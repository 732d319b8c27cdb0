/*
 * Looks up Api and Repo from the Koin container each time they're requested.
 */
package api.brands

import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class Brands: KoinComponent {

    fun getApi(): Api = get()
    fun getRepo(): Repo = get()

}
