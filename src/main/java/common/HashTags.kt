/*
 * Reads the caption hashtag limit from the cached config; a stored 5 wrapped in quotes has the
 * quotes stripped and gives 5, and an unparsable or absent value gives 3.
 */
package common

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Hashtag settings of the static config.
 */
object HashTags : KoinComponent {
    /** Limit used until the config names one. */
    const val DEFAULT_HASHTAG_LIMIT = 3
    /** Config key of the number of hashtags a caption may hold. */
    const val HASHTAG_LIMIT_CONFIG_KEY = "hashtag_limit"

    /**
     * Resolved through Koin on first use; a null configTable also falls back to the default.
     */
    private val repo: Repo by inject()

    /** The limit stored in the config table, or the default while none is stored. */
    fun fetchHashTagLimit(): Int =
        repo.configTable?.selectConfig(HASHTAG_LIMIT_CONFIG_KEY)?.value_?.trim('"')?.toIntOrNull()
            ?: DEFAULT_HASHTAG_LIMIT
}
