/*
 * Loads the Discover "For You" tabs by fetching one Presentation Service page, turning each module
 * into a tab spec, and then picking either those tabs, a merge with the built-in fallback tabs, or
 * the fallback tabs alone. load builds the request settings from feature flags and hands them to
 * fetchTabsFromPresentationService. That method runs tabFromModuleWithDiagnostics on each module,
 * then removes tabs with the same selection. For each module, the selection is tried in this
 * order: feed actions, then hashtag actions, then the bubble's own feed fields, then a URL parsed
 * by discoverSelectionFromUrl. A failed fetch is logged and treated as zero tabs.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import models.presentationservice.PresentationServiceModule
import models.presentationservice.PresentationServicePage
import models.presentationservice.actions.ActionBase
import models.presentationservice.actions.ActionFeed
import models.presentationservice.actions.ActionHashtag
import models.presentationservice.optiontypes.PresentationServiceOptionsCircularBubble
import models.presentationservice.optiontypes.PresentationServiceOptionsHashtag

import timber.log.Timber

/**
 * Fetches bubble and hashtag modules from Presentation Service and maps them
 * to [DiscoverForYouTabSpec], falling back to the built-in tabs when too few are returned.
 */
internal object DiscoverForYouTabsLoader {

    suspend fun load(): List<DiscoverForYouTabSpec> {
        val requestConfig = DiscoverTabsRequestConfig(
            featureFlagsString = IsFeatureFlag.returnDelimiterFeatureFlags(",", true, listOf("treatment1")),
            locale = "",
            includePreStage = IsFeatureFlag.addPreStageHeaderForPresentationService(),
            useCacheFeatureFlag = false,
        )
        // runCatching catches any exception thrown while fetching or mapping. After logging, the
        // result becomes an empty list, so the fallback-only branch is chosen.
        val psResult = runCatching { fetchTabsFromPresentationService(requestConfig) }
        psResult.onFailure { Timber.w(it, "DiscoverForYouTabsLoader: PS fetch failed") }
        val psTabs = psResult.getOrDefault(emptyList())
        val fallbackTabs = V2DiscoverForYouTabs.orderedFallbackTabSpecs(RsApplication.appContext)
        return when {
            // Two or more PS tabs are used on their own.
            psTabs.size >= 2 -> {
                Timber.i(
                    "DiscoverForYouTabsLoader: using PS tabs count=%d",
                    psTabs.size,
                )
                psTabs
            }
            // Exactly one tab from the service: it stays first, and any fallback tab with the same
            // selection key is dropped. Example: a service tab for "summer" with fallback tabs
            // [featured, Summer, home] gives [summer, featured, home], because hashtag keys ignore
            // case.
            psTabs.isNotEmpty() -> {
                val merged = mergePsTabsWithFallback(psTabs, fallbackTabs)
                Timber.w(
                    "DiscoverForYouTabsLoader: PS tabs under threshold count=%d, mergedWithFallback count=%d fallbackCount=%d",
                    psTabs.size,
                    merged.size,
                    fallbackTabs.size,
                )
                merged
            }
            else -> {
                Timber.w(
                    "DiscoverForYouTabsLoader: using fallback only count=%d",
                    fallbackTabs.size,
                )
                fallbackTabs
            }
        }
    }

    private suspend fun fetchTabsFromPresentationService(config: DiscoverTabsRequestConfig): List<DiscoverForYouTabSpec> {
        val page = PresentationServicePage().fetch(
            page = "v1_bubbles",
            version = "1.000",
            featureFlagsString = config.featureFlagsString,
            locale = config.locale,
            includePreStage = config.includePreStage,
            useCacheFeatureFlag = config.useCacheFeatureFlag,
        )
        // Accepted tabs keep the order of the modules. Dropped modules are only counted, and the
        // counts are used for the log line.
        val results = ArrayList<DiscoverForYouTabSpec>()
        val diagnostics = TabExtractionDiagnostics()
        val bubbleModules = page.modules.orEmpty()
        bubbleModules.forEach { mod ->
            val extracted = tabFromModuleWithDiagnostics(mod)
            val tab = extracted.tab
            if (tab != null) {
                results.add(tab)
            } else {
                diagnostics.recordDrop(extracted.dropReason)
            }
        }
        // The first tab for each selection key wins, so the number of duplicates is the size
        // before minus the size after.
        val deduped = dedupeBySelection(results)
        diagnostics.duplicatesDropped = results.size - deduped.size
        Timber.i(
            "DiscoverForYouTabsLoader: modules=%d accepted=%d deduped=%d droppedNoSelection=%d droppedBlankLabel=%d droppedUnsupportedOption=%d duplicatesDropped=%d",
            bubbleModules.size,
            results.size,
            deduped.size,
            diagnostics.droppedNoSelection,
            diagnostics.droppedBlankLabel,
            diagnostics.droppedUnsupportedOptionType,
            diagnostics.duplicatesDropped,
        )
        return deduped
    }

    /**
     * When no selection resolves, the drop reason depends on the optionsType string, not on the
     * options class. A "v1_bubble" or "v1_hashtag" module whose options fail to resolve counts as
     * NO_SELECTION, and any other type counts as UNSUPPORTED_OPTION_TYPE.
     */
    private fun tabFromModuleWithDiagnostics(module: PresentationServiceModule): ExtractedTabResult {
        val opts = module.optionsObject
        val selection = when (opts) {
            is PresentationServiceOptionsCircularBubble -> discoverSelectionFromBubble(opts)
            is PresentationServiceOptionsHashtag -> discoverSelectionFromActions(opts.actions)
                ?: discoverSelectionFromHashtagFields(opts)
            else -> null
        } ?: return ExtractedTabResult(
            tab = null,
            dropReason = if (module.optionsType != "v1_bubble" && module.optionsType != "v1_hashtag") {
                DropReason.UNSUPPORTED_OPTION_TYPE
            } else {
                DropReason.NO_SELECTION
            },
        )
        // A selection exists only for bubble and hashtag options, so the empty else branch is
        // never reached with a selection. A bubble uses its title, or its key when the title is
        // blank.
        val label = when (opts) {
            is PresentationServiceOptionsCircularBubble -> opts.title.trim().ifBlank { opts.key.trim() }
            is PresentationServiceOptionsHashtag -> opts.key.trim()
            else -> ""
        }
        if (label.isBlank()) return ExtractedTabResult(
            tab = null,
            dropReason = DropReason.BLANK_LABEL,
        )
        // Only bubbles carry a subtitle. When it is blank, and for every hashtag tab, the subtitle
        // repeats the label.
        val subtitle = (if (opts is PresentationServiceOptionsCircularBubble) opts.subtitle.trim() else "")
            .ifBlank { label }
        return ExtractedTabResult(
            tab = DiscoverForYouTabSpec(label, subtitle, selection),
            dropReason = null,
        )
    }

    /**
     * Actions take precedence over the bubble's feed fields. Blank feedId or feedRank become null,
     * so a bubble with feedType "x" and empty id and rank gets the key "feed:x||".
     */
    private fun discoverSelectionFromBubble(o: PresentationServiceOptionsCircularBubble): DiscoverFeedSelection? {
        discoverSelectionFromActions(o.actions)?.let { return it }
        if (o.feedType.isNotBlank()) {
            return DiscoverFeedSelection.CustomActivities(
                feedTypeKey = o.feedType,
                feedId = o.feedId.takeIf { it.isNotBlank() },
                rank = o.feedRank.takeIf { it.isNotBlank() },
            )
        }
        return discoverSelectionFromUrl(o.url)
    }

    private fun discoverSelectionFromHashtagFields(o: PresentationServiceOptionsHashtag): DiscoverFeedSelection? =
        discoverSelectionFromUrl(o.url)

    /**
     * There are two passes, so a feed action anywhere in the list beats every hashtag action,
     * whatever their order. If the list has neither kind, the result is null.
     */
    private fun discoverSelectionFromActions(actions: List<ActionBase>): DiscoverFeedSelection? {
        for (action in actions) {
            when (action) {
                is ActionFeed -> {
                    // A feed action with a blank feedType is skipped and does not end the search,
                    // so a later action can still supply the selection.
                    val ft = action.feedType?.trim()?.takeIf { it.isNotEmpty() } ?: continue
                    return DiscoverFeedSelection.CustomActivities(
                        feedTypeKey = ft,
                        feedId = action.feedId?.trim()?.takeIf { it.isNotEmpty() },
                        rank = action.feedRank?.trim()?.takeIf { it.isNotEmpty() },
                    )
                }
                else -> {}
            }
        }
        for (action in actions) {
            when (action) {
                is ActionHashtag -> {
                    // Every "#" is removed, not only a leading one: "#Sum#mer " becomes "Summer".
                    // A null or blank tag moves on to the next action.
                    val tag = action.feedHashtag?.replace("#", "")?.trim() ?: continue
                    if (tag.isNotEmpty()) return DiscoverFeedSelection.Hashtag(tag)
                }
                else -> {}
            }
        }
        return null
    }
}
