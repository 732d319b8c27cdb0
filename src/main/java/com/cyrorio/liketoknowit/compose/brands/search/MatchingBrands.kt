/*
 * Shows the top search match as a brand row, or an empty placeholder when the list is empty.
 * MatchingBrands reads the VM's brand list and renders the header plus one row. In that row the
 * avatar and name open the brand profile through openBrandPage, and a follow pill sits beside
 * them. BrandName draws the name and, while it stays on screen, fires two timed impression events.
 * defaultStringIfNull turns nullable fields into the strings used as remember keys and display
 * text.
 */
package com.cyrorio.liketoknowit.compose.brands.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.brands.matchingbrandsheader.MatchingBrandsHeader
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillCornerRadius
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillHeight
import com.cyrorio.liketoknowit.compose.brands.viewmodels.allBrandsListFollowPillWidth
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.UIUtilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import models.brands.response.brand.Brand

@Composable
fun MatchingBrands(state: MatchingBrandsVM) {
    LtkTheme(false){
        Column(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top)
        {
            // Reading state.brands.value here makes the column recompose whenever the VM replaces
            // the list; an empty list falls through to the placeholder branch.
            if(state.brands.value.isNotEmpty()){
                MatchingBrandsHeader()
                // Only index 0 is rendered: with three matches, just the first gets a row and the
                // others are not shown.
                state.brands.value.getOrNull(0)?.apply {
                    val brand = defaultStringIfNull(id)
                    val brandName = defaultStringIfNull(brandName)
                    // The profile VM is keyed on the id string (empty when id is null), so it
                    // survives recomposition and is rebuilt only when a different id takes the
                    // first slot.
                    val brandProfileState = remember(brand)  { BrandProfileVM(mutableStateOf(brand)) }
                    val context = LocalContext.current
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 8.dp)
                        .UiTracking(
                            testTag = "search_matching_brands",
                            trackingAttrs = mapOf("clickType" to "Clickable", "clickName" to "ClickableBox", "clickLocation" to "SearchBar")
                        ),horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically)
                    {
                        // weight(1f) gives this clickable part all the width the follow pill
                        // leaves, so a long name shrinks instead of pushing the pill out of the
                        // row.
                        Row(modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp)
                            .clickable {
                                // The keyboard is hidden before navigating, since the tap comes
                                // from the search screen.
                                UIUtilities.hideSoftInputForView(context)
                                openBrandPage(brandProfileState,this@apply)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            ShowAvatar(remember(logoImageUrl){mutableStateOf(logoImageUrl)}, remember(brandName){
                                mutableStateOf(brandName)
                            },size = 48.dp)

                            BrandName(remember(brandName){
                                mutableStateOf(brandName)
                            },state,this@apply)
                        }

                        // Keyed on the raw id, so the pill VM, built from the follower flow and
                        // the list pill dimensions, is kept across recompositions of the same
                        // brand.
                        FollowInteractionComposable(remember(id) {
                            FollowInteractionRoundedVM(
                                FollowInteractionType.PILL,
                                followerFlow,
                                allBrandsListFollowPillWidth,
                                allBrandsListFollowPillHeight,
                                allBrandsListFollowPillCornerRadius
                            )
                        })
                    }
                }
            }else{
                HandleWhenNoBrands()
            }

        }
    }
}
/**
 * Hands the VM and brand to the profile screen together with the fixed "search" and
 * "search-results" strings.
 */
fun openBrandPage(brandProfileState: BrandProfileVM,brand: Brand){
    ScreenNavigation.showBrandProfileScreen(
        brandProfileState,
        brand, "search", "search-results")
}
@Composable
private fun HandleWhenNoBrands(){
    // Emits a Text with an empty string when there are no matches.
    Text(text = "")
}

@Composable
fun  RowScope.BrandName(brandName: MutableState<String>, state: MatchingBrandsVM,brand: Brand){
    Text(
        text = defaultStringIfNull(brandName.value),
        modifier = Modifier
            .padding(start = 8.dp)
            .weight(1f).align(Alignment.CenterVertically),
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = RunwayTypography.subtitle2.mergeColor(
            TextColors.stronger
        )
    )

    // The effect restarts when the displayed name changes and is cancelled when the row leaves
    // composition, so events fire only for a name that stays on screen.
    LaunchedEffect(key1 = defaultStringIfNull(brandName.value)){
       delay(1000)
       if (isActive) {
           val updatedBrand = brand.copy()
           //Preserve positionInList when sending it to brand profile
            updatedBrand.positionInList = brand.positionInList
           // The first event fires at 1000 ms, using a new VM that wraps the copy rather than the
           // row's remembered profile VM.
           Eventing.onImpressionEvent(
               BrandProfileVM(brand = mutableStateOf(updatedBrand)),
           )
       }
       //if brand is viewed for more than 2 sec
       delay(1000)
       if (isActive) {
            // The second event fires at 2000 ms in total (1000 + 1000) and is reported through the
            // search VM with the original brand object.
            state.sendBrandImpressionEvent(brand)
       }
    }
}

/** The string, or "" when it is null. */
fun defaultStringIfNull(value: String?): String = value ?: ""
