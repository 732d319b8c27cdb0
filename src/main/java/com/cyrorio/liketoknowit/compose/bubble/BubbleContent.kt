/*
 * Turns a presentation service fetch into bubble view models and draws them by type. The suspend
 * loader fetches the bubbles page using feature-flag settings. It maps each module with
 * circular-bubble options to a CircularBubbleVM, drops every other module, and replaces the shared
 * list with the result. Build then picks the composable that matches the model's type.
 */
package com.cyrorio.liketoknowit.compose.bubble

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import co.touchlab.stately.collections.ConcurrentMutableList

import com.cyrorio.liketoknowit.compose.bubble.circularbubble.CircularBubbleComposable
import com.cyrorio.liketoknowit.compose.bubble.circularbubble.viewmodels.CircularBubbleVM
import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import models.presentationservice.PresentationServicePage
import models.presentationservice.optiontypes.PresentationServiceOptionsCircularBubble

import timber.log.Timber

object BubbleContent {
    /**
     * This list is shared across callers, and each load clears it before refilling, so it holds
     * only the latest fetch's models.
     */
    val bubbleVMs = ConcurrentMutableList<BaseBubbleVM>()

    suspend fun returnBubbleVMsFromPresentationService(
        bubbleVersion: String,
        preStage: Boolean = false
    ): List<BaseBubbleVM> {
        val ps = PresentationServicePage()
        val psModules = ps.fetch(
            "v1_bubbles",
            bubbleVersion,
            IsFeatureFlag.returnDelimiterFeatureFlags(","),
            IsFeatureFlag.returnLocaleFromFeatureFlag(),
            includePreStage = preStage,
            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
        )

        Timber.d("Bubble Modules: ${psModules.toJsonString()}")
        // The index is the module's position in the full list, so skipped modules still count:
        // circular modules at positions 0 and 2 get indexes 0 and 2.
        val bubbleVM = psModules.modules?.mapIndexed { index, module ->
            when (val options = module.optionsObject) {
                is PresentationServiceOptionsCircularBubble -> {
                    return@mapIndexed CircularBubbleVM(
                        index = index,
                        testTag = "",
                        testDescription = "",
                        onClick = {}
                    ).apply {
                        fromPresentationObject(options)
                    }
                }
                else -> {
                    null
                }
            }
        }?.filterNotNull() ?: mutableListOf()

        // A null modules list gives an empty result, which also empties the shared list.
        bubbleVMs.clear()
        bubbleVMs.addAll(bubbleVM)

        if (bubbleVM.isEmpty()) {
            Timber.d("HashtagContent: No Presentation Service Hashtag Returned")
        }
        return bubbleVM
    }

    @Composable
    fun Build(state: BaseBubbleVM, width: Dp, compactCircularBubble: Boolean = false) {
        // Models of any other type render nothing, and so do circular ones that fail isValid.
        when (state) {
            is CircularBubbleVM -> {
                if (state.isValid()) {
                    CircularBubbleComposable(state, width, compactCircularBubble)
                }
            }
        }
    }
}
