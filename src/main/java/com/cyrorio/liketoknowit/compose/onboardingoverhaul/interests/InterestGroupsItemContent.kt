/*
 * Renders the InterestGroup at a lazy-list index as an InterestGroupRow, passing along the same
 * view model so every row reads and changes one selection state.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import models.interests.InterestGroup

class InterestGroupsItemContent(private val items: List<InterestGroup>, private val vm: InterestSelectionVM) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        InterestGroupRow(
            group,
            vm
        )
    }
}
