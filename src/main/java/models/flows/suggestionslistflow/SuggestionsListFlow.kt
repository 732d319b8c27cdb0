/*
 * Holds query suggestions as a StateFlow. parseSuggestions turns a raw response into that list and
 * never throws: each failing step falls back to an empty list or skips the entry.
 */
package models.flows.suggestionslistflow

import common.format
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import models.flows.updatingdataflow.UpdatingDataFlow
import models.suggestions.Suggestion

/**
 * The query suggestions shown for the text being typed.
 */
class SuggestionsListFlow : UpdatingDataFlow() {
    private val _dataStateFlow = MutableStateFlow<List<Suggestion>>(emptyList())
    val dataStateFlow: StateFlow<List<Suggestion>> = _dataStateFlow.asStateFlow()

    fun updateData(suggestions: List<Suggestion>) {
        _dataStateFlow.value = suggestions
    }

    /**
     * Reads the suggestions response (its "hits", or a plain array); a suggestion that fails to
     * decode is skipped.
     */
    fun parseSuggestions(json: String) {
        // Malformed JSON becomes null here, which ends in an empty list.
        val element = try { format.parseToJsonElement(json) } catch (e: Throwable) { null }
        val hits = when (element) {
            is JsonArray -> element
            is JsonObject -> try { element["hits"]?.jsonArray } catch (e: Throwable) { null }
            else -> null
        } ?: JsonArray(emptyList())
        // Example: hits [good, malformed] sets [good]; only the entries that fail are dropped, and
        // order is kept.
        updateData(hits.mapNotNull {
            try { format.decodeFromJsonElement(Suggestion.serializer(), it) } catch (e: Throwable) { null }
        })
    }

    fun clear() {
        updateData(emptyList())
    }
}
