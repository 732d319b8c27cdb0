/*
 * Loads chat prompt suggestions from one remote presentation page and returns a small random
 * selection of them. The Repo dependency comes from Koin injection, so Koin must be started before
 * loadPrompts runs. loadPrompts reads the "chat_prompts" option of the first module, keeps the
 * entries that have both texts, filters them by display location, shuffles them and caps their
 * number. Any exception along the way is logged and yields an empty list instead of reaching the
 * caller.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import common.Repo
import java.util.Locale
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Fetches v1_chat_prompts from the app Presentation Service and parses [GenChatPromptSuggestion].
 */
class GenChatPromptRepository : KoinComponent {

    private val repo: Repo by inject()

    suspend fun loadPrompts(
        limit: Int = 4,
        displayLocationFilter: String? = "chat_input",
    ): List<GenChatPromptSuggestion> {
        return try {
            val response = repo.fetchPresentationServicePage(
                page = "v1_chat_prompts",
                version = "1.0",
                featureFlagsString = IsFeatureFlag.returnDelimiterFeatureFlags(","),
                locale = IsFeatureFlag.returnLocaleFromFeatureFlag().uppercase(Locale.ROOT),
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
            )
            // Each missing level (no data, no modules, no options or no chat_prompts key) ends the
            // call with an empty list.
            val page = response.data ?: return emptyList()
            val module = page.modules?.firstOrNull() ?: return emptyList()
            val options = module.options ?: return emptyList()
            val chatPrompts = options["chat_prompts"] ?: return emptyList()

            val list = mutableListOf<GenChatPromptSuggestion>()
            // If chat_prompts is not an array, jsonArray throws and the outer catch returns an
            // empty list. A non-primitive display or prompt, or a non-array display_location, also
            // throws here and empties the whole result rather than skipping one entry.
            for (el in chatPrompts.jsonArray) {
                val obj = runCatching { el.jsonObject }.getOrNull() ?: continue
                val display = obj["display"]?.jsonPrimitive?.content ?: continue
                val prompt = obj["prompt"]?.jsonPrimitive?.content ?: continue
                val displayLocations = obj["display_location"]?.jsonArray?.mapNotNull {
                    runCatching { it.jsonPrimitive.content }.getOrNull()
                 } ?: emptyList()
                list.add(
                    GenChatPromptSuggestion(
                        displayText = display,
                        promptText = prompt,
                        displayLocations = displayLocations,
                    ),
                )
            }

            // A null filter keeps every entry. Otherwise, an entry with no display_location never
            // matches.
            val filtered = if (displayLocationFilter != null) {
                list.filter { displayLocationFilter in it.displayLocations }
            } else {
                list
            }

            // A limit of zero or below means no cap. For example, 10 matches with limit 4 give 4
            // random entries, while 10 matches with limit 0 give all 10 in random order.
            filtered.shuffled().take(if (limit <= 0) filtered.size else limit)
        } catch (e: Exception) {
            Timber.e(e, "GenChat prompts load failed")
            emptyList()
        }
    }
}
