/*
 * Renders the Interest at a lazy-list index as an InterestCard whose selection state comes from
 * the view model, and on click toggles that interest and logs a select or deselect event.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import models.interests.Interest

class InterestGroupRowItemContent(private val items: List<Interest>, private val vm: InterestSelectionVM) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val interest = items[index]
        val isSelected = vm.isSelected(interest)
        InterestCard(
            interest,
            isSelected,
            {
                // Read before toggling so the logged event matches the state the click changed
                // from.
                val wasSelected = vm.isSelected(interest)
                vm.toggleInterest(interest)
                Eventing.logEventAction(
                    if (wasSelected) "/onboarding/interest-selection/deselect"
                    else "/onboarding/interest-selection/select"
                )
            }
        )
    }
}
