/*
 * Keeps the recent search terms for each search type as a JSON array of strings in the injected
 * application storage, under a key made of a shared prefix plus the type.
 */
package applicationstorage.recentsarches

import applicationstorage.ApplicationStorage
import common.format
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationRecentSearches : KoinComponent {

    private val applicationStorage: ApplicationStorage by inject()

    fun load(searchType: String): List<String> {
        val retValue = emptyList<String>()
        val response = applicationStorage.loadString("recent_searches_$searchType", "[]")
        // A missing entry decodes from the "[]" default to an empty list, and any decode failure,
        // such as malformed text, also returns the empty list.
        return try {
            format.decodeFromString(ListSerializer(String.serializer()), response.string)
        } catch (err: Throwable) {
            retValue
        }
    }

    fun save(list: List<String>, searchType: String) {
        // Encoding and storage exceptions are caught and dropped, so the caller never learns that
        // a save failed.
        try {
            applicationStorage.saveString("recent_searches_$searchType", format.encodeToString(ListSerializer(String.serializer()), list))
        } catch (err: Exception) { }
    }

}
