/*
 * Caches translated interest titles in a process-wide concurrent map. refresh fetches names for
 * the device locale from the repository and writes them in, and the lookups read the map, falling
 * back to the interest's own title when an entry is missing or blank.
 */
package com.cyrorio.liketoknowit.compose.following

import common.Repo
import common.models.ResponseCode
import models.interests.Interest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Interest titles in the device's language, fetched from the translation service by interest id
 * and kept for the life of the process.
 */
object InterestTranslationStore : KoinComponent {
    /**
     * The repository is resolved from Koin on first use, so Koin must be started before the first
     * refresh.
     */
    private val repo: Repo by inject()
    private val translations = ConcurrentHashMap<String, String>()

    /** The translated title of the interest, or null while none has been fetched. */
    fun translation(id: String): String? = translations[id]

    /** The translated title, else fallback. */
    fun displayTitle(id: String, fallback: String): String =
        translations[id]?.takeIf { it.isNotBlank() } ?: fallback

    /** The translated title of the interest, else its own title. */
    fun displayTitle(interest: Interest): String = displayTitle(interest.id, interest.title)

    /**
     * Fetches the translations of the given interests (by default all already known) and keeps
     * them; a failed fetch keeps the earlier ones.
     */
    suspend fun refresh(interestIds: List<String> = translations.keys.toList()) {
        // ["a", "", "a"] becomes ["a"], so nothing is fetched twice or for a blank id.
        val ids = interestIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return
        val result = repo.fetchInterestTranslations(ids, Locale.getDefault().toLanguageTag())
        if (result.responseCode == ResponseCode.Ok) {
            // Entries are only added or replaced, never removed, so ids absent from a reply keep
            // their earlier titles.
            result.data?.forEach { translations[it.interestId] = it.name }
        }
    }
}
