/*
 * Shows a horizontal strip of search refinement chips that a view model supplies, and routes chip
 * taps back to that view model or to each refinement's own click handler. RefinementsComposable
 * collects the refinement list and, per item, that refinement's selected flow, so the strip
 * redraws when either changes. Each refinement picks a chip style from its chipType: filter chips
 * toggle their selected flow and then notify the view model, while assist chips send an analytics
 * click whose callback clears focus and runs the refinement's action. RefinementsPreview fills the
 * shared SearchFlow with a fixed JSON list before building a view model over it.
 */
package com.cyrorio.liketoknowit.compose.refinements

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ChipColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.refinements.viewmodels.RefinementsVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.color_gray_lightestC
import com.cyrorio.liketoknowit.compose.theme.color_green_light_backgroundC
import com.cyrorio.liketoknowit.compose.theme.color_text_defaultC
import com.cyrorio.liketoknowit.compose.theme.color_text_greenC
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import models.flows.searchflow.SearchFlow
import models.refinements.REFINEMENT_ACTION_FOLLOWING_TEXT
import models.refinements.Refinement
import models.refinements.RefinementChipType
import models.refinements.Refinements

/**
 * Material3 chip APIs are opt-in here, which is why the whole function carries the experimental
 * annotation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefinementsComposable(
    state: RefinementsVM
) {
    // Collecting with lifecycle awareness stops updates while the host is below the started state,
    // and each new list emission recomposes the strip.
    val topRefinements by state.refinements.dataStateFlow.collectAsStateWithLifecycle()
    // The focus manager is captured during composition because the assist chip's click callback
    // runs outside composition and cannot read composition locals there.
    val focusManager = LocalFocusManager.current

    // An empty list renders nothing at all, not even the white background row, so the strip takes
    // no vertical space until refinements arrive.
    LtkTheme {
        // LazyRow (Refinements)
        if (topRefinements.isNotEmpty()) {
            // The outer Row fills the width and holds the tracking tag for the whole container,
            // while the LazyRow inside only wraps its content.
            Row(
                modifier = Modifier
                    .background(Color.White)
                    .UiTracking("refinements_container", "Refinements Container")
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Only 5dp of vertical padding is applied here, with none at the sides, because
                // each chip adds its own 10dp start padding, so the first chip sits 10dp from the
                // edge.
                LazyRow(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 5.dp,
                            end = 0.dp,
                            bottom = 5.dp
                        )
                        .wrapContentSize(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {

                    // Items are indexed over the full list, so a refinement skipped by the checks
                    // below still takes an index but emits no chip.
                    items(topRefinements.size) { index ->
                        val refinement: Refinement = topRefinements[index]

                        // A refinement with a null action or null text is dropped silently, and
                        // the non-null action and text are then used for the icon choice, content
                        // descriptions and tracking tags.
                        refinement.action?.let { actionType ->
                            refinement.text?.let { refinementText ->
                                //unless the refinement shows the user's followed keywords AND the show follow button action is false
                                if (state.showFollow || refinementText != REFINEMENT_ACTION_FOLLOWING_TEXT) {

                                    // Observe selected state from refinement's SelectedFlow
                                    val isSelected by refinement.selectedFlow.selected.collectAsStateWithLifecycle()

                                    // The when is exhaustive over RefinementChipType, so adding a
                                    // chip type requires a branch here or the code will not
                                    // compile.
                                    when (refinement.chipType) {
                                        // Filter chips show a persistent on/off state that is held
                                        // in the refinement's selectedFlow rather than in this
                                        // composable.
                                        RefinementChipType.FILTER -> {
                                            // Only the selected state changes the look: a light
                                            // green container and green icons. The disabled
                                            // colours reuse the unselected grey and default text
                                            // colours.
                                            val chipColors = SelectableChipColors(
                                                containerColor = color_gray_lightestC,
                                                labelColor = color_text_defaultC,
                                                leadingIconColor = color_text_defaultC,
                                                trailingIconColor = color_text_defaultC,
                                                disabledContainerColor = color_gray_lightestC,
                                                disabledLabelColor = color_text_defaultC,
                                                disabledLeadingIconColor = color_text_defaultC,
                                                disabledTrailingIconColor = color_text_defaultC,
                                                selectedContainerColor = color_green_light_backgroundC,
                                                disabledSelectedContainerColor = color_gray_lightestC,
                                                selectedLabelColor = color_text_defaultC,
                                                selectedLeadingIconColor = color_text_greenC,
                                                selectedTrailingIconColor = color_text_greenC,
                                            )

                                            // A zero-width border means no outline is visible in
                                            // either state. The colour only matters if the width
                                            // is raised.
                                            val border = BorderStroke(
                                                width = 0.dp,
                                                color = color_gray_lightestC
                                            )

                                            // When unselected, an empty lambda is passed instead
                                            // of null, so FilterChip always gets a leading icon
                                            // slot; only the check mark appears and disappears.
                                            val icon: @Composable () -> Unit = if (isSelected) {
                                                {
                                                    Icon(
                                                        imageVector = Icons.Filled.Check,
                                                        contentDescription = "Deeplink $refinementText",
                                                        modifier = Modifier.size(FilterChipDefaults.IconSize)
                                                    )
                                                }
                                            } else {
                                                {}
                                            }

                                            // The tracking tag is built from the visible text, so
                                            // two refinements with the same text get the same tag.
                                            val chipModifier = Modifier
                                                .padding(start = 10.dp)
                                                .UiTracking("refinement_chip_$refinementText", "Refinement Chip $refinementText")

                                            // The click first writes the toggled value (unselected
                                            // becomes update(true)) and then calls the view model,
                                            // so onRefinementClick already sees the new selection.
                                            // The isSelected used here is the value from the last
                                            // composition.
                                            FilterChip(
                                                selected = isSelected,
                                                onClick = {
                                                    refinement.selectedFlow.update(!isSelected)
                                                    state.onRefinementClick(refinement)
                                                },
                                                label = {
                                                    Text(text = refinementText)
                                                },
                                                modifier = chipModifier,
                                                leadingIcon = icon,
                                                colors = chipColors,
                                                border = border
                                            )
                                        }

                                        // Assist chips have no selected state. They run an action
                                        // through the refinement itself instead of through the
                                        // view model.
                                        RefinementChipType.ASSIST -> {
                                            // Plain ChipColors is used because assist chips have
                                            // no selected variants. The disabled colours match the
                                            // enabled ones.
                                            val chipColors = ChipColors(
                                                containerColor = color_gray_lightestC,
                                                labelColor = color_text_defaultC,
                                                leadingIconContentColor = color_text_defaultC,
                                                trailingIconContentColor = color_text_defaultC,
                                                disabledContainerColor = color_gray_lightestC,
                                                disabledLabelColor = color_text_defaultC,
                                                disabledLeadingIconContentColor = color_text_defaultC,
                                                disabledTrailingIconContentColor = color_text_defaultC,
                                            )

                                            val border = BorderStroke(
                                                width = 0.dp,
                                                color = color_gray_lightestC
                                            )

                                            // The icon is nullable here, unlike the filter branch,
                                            // so a refinement that is neither sponsored nor
                                            // "replace" gets no leading icon slot at all.
                                            val icon: (@Composable () -> Unit)? = when {
                                                // The sponsored check comes first and wins over the
                                                // action. A sponsored refinement with action
                                                // "replace", such as the first preview entry, shows
                                                // the star and not the search icon.
                                                refinement.sponsored == true -> {
                                                    {
                                                        Icon(
                                                            imageVector = Icons.Filled.Star,
                                                            contentDescription = "Sponsored $refinementText",
                                                            modifier = Modifier.size(FilterChipDefaults.IconSize)
                                                        )
                                                    }
                                                }
                                                // Only the exact action string "replace" gets the
                                                // search icon. Any other action falls through to no
                                                // icon.
                                                actionType == "replace" -> {
                                                    {
                                                        Icon(
                                                            imageVector = Icons.Default.Search,
                                                            contentDescription = "Search $refinementText",
                                                            modifier = Modifier.size(FilterChipDefaults.IconSize)
                                                        )
                                                    }
                                                }
                                                else -> null
                                            }

                                            val chipModifier = Modifier
                                                .padding(start = 10.dp)
                                                .UiTracking("refinement_chip_$refinementText", "Refinement Chip $refinementText")

                                            // The chip's real work is passed as the trailing
                                            // callback to analyticsClick, so clearing focus and
                                            // refinement.onClick run only if that call invokes the
                                            // callback. The event payload comes from the
                                            // refinement's refinementAction.eventObject.
                                            AssistChip(
                                                onClick = {
                                                    EventTrackingManager.analyticsClick(
                                                        "/ltk-keyword-search/select/refinement",
                                                        EventTrackingManager.returnJSONObject(refinement.refinementAction.eventObject),
                                                        true
                                                    ) {
                                                        // Focus is cleared before the refinement's action
                                                        // runs, so a focused input such as a search field
                                                        // gives up focus before the action runs.
                                                        focusManager.clearFocus()
                                                        refinement.onClick()
                                                    }
                                                },
                                                label = {
                                                    Text(text = refinementText)
                                                },
                                                modifier = chipModifier,
                                                leadingIcon = icon,
                                                colors = chipColors,
                                                border = border
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The white background set here matches the container colour, so the preview looks like the strip
 * on screen.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun RefinementsPreview() {
    // The JSON holds ten results, all with action "replace" and ttl 0, and only the first is
    // marked sponsored, so the preview shows one star icon and nine search icons.
    var refinementsJson = "{\"results\":[{\"text\":\"Amazon\",\"action\":\"replace\",\"value\":[\"amazon.com\"],\"sponsored\":true,\"ttl\":0},{\"text\":\"Abercrombie & Fitch\",\"action\":\"replace\",\"value\":[\"abercrombie.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"Pura\",\"action\":\"replace\",\"value\":[\"pura.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"Urban Outfitters\",\"action\":\"replace\",\"value\":[\"urbanoutfitters.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"J.Crew\",\"action\":\"replace\",\"value\":[\"jcrew.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"American Eagle\",\"action\":\"replace\",\"value\":[\"ae.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"Aerie\",\"action\":\"replace\",\"value\":[\"aerie.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"DIBS Beauty\",\"action\":\"replace\",\"value\":[\"dibsbeauty.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"Pink Lily\",\"action\":\"replace\",\"value\":[\"pinklily.com\"],\"sponsored\":false,\"ttl\":0},{\"text\":\"ELEMIS\",\"action\":\"replace\",\"value\":[\"elemis.com\"],\"sponsored\":false,\"ttl\":0}]}"
    // The two extra arguments are passed straight to Refinements.fromJsonString. Its results may
    // be null, which the next line handles.
    var refinements = Refinements.fromJsonString(refinementsJson, "ltkfallsale", true)
    // The parsed list is written into the shared SearchFlow before the view model is built over
    // that same object, and this write repeats on every preview composition. A null results list
    // becomes an empty list, which makes the strip render nothing.
    SearchFlow.refinementsListFlow.updateData(refinements.results?: emptyList())
    // The view model wraps SearchFlow with true as its second argument, and the composable reads
    // refinements and showFollow from it.
    RefinementsComposable(RefinementsVM(SearchFlow, true))
}
