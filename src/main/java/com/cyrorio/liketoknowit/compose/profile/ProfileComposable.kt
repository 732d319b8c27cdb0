/*
 * Draws one profile row: avatar and display name on the left, the follow, share and menu buttons
 * on the right, and, for favorites-tab product items, a back-in-stock indicator and an
 * overflow-menu icon. All state lives in the ProfileVM held by the passed MutableState, and the
 * composable writes its own remembered detail-open flag into that VM on every recomposition.
 * BoxWithConstraints supplies the available width, which getProfileComposablePartsWidths turns
 * into a weight for the left part. A profile detail composable is drawn below the row while that
 * flag is true, and a preview builds the row from a test follow-button VM.
 */
package com.cyrorio.liketoknowit.compose.profile

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.FollowShareMenuButtonsComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.events.SetEvents
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.customcontrols.profiledetail.ProfileDetailComposable
import com.cyrorio.liketoknowit.customcontrols.profiledetail.ProfileDetailVM
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel
import com.cyrorio.liketoknowit.featureflag.ABTest

import java.util.UUID

import timber.log.Timber

/**
 * index only feeds test tags and tracking attributes, and viewModel both gates and handles the
 * overflow-menu icon.
 */
@Composable
fun ProfileComposable(
    state: MutableState<ProfileVM>,
    viewModel : FavoriteProductsItemViewModel? = null,
    index : Int? = 0,
    isInFavoritesTabProducts: Boolean = false,
    isIndicatorVisible: Boolean = false,
) {

    // Keyed on Unit, so the log line runs once when this composable enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        Timber.d("composition: composable: profile composition for ${state.value.followButtonVM.publisher.value.profile.displayName}")
    }

    val viewCTX = LocalContext.current
    // Remembered so every recomposition passes the same View instance to viewModel.showMenu
    // instead of building a new one.
    val view = remember {
        View(viewCTX)
    }

    //the below is used only if state.value.profileDetailOpen.value==true
    val profileDetailState = remember { mutableStateOf(ProfileDetailVM(state.value)) }

    // Starts false and survives recomposition; whatever sets it to true makes the profile detail
    // below the row appear.
    val profileDetailIsOpen = remember { mutableStateOf(false) }
    // Reassigned on every recomposition, so the ProfileVM always holds this composable's flag even
    // if state.value has been replaced by a new VM.
    state.value.profileDetailOpen = profileDetailIsOpen

    SetEvents(state.value)


    // These are state holders; their .value is read inside the padding calculation, so a
    // visibility change recomposes the row and updates its end margin.
    val isFollowButtonVisible = state.value.followButtonVM.isFollowButtonVisible
    val isMenuButtonVisible = state.value.followButtonVM.isMenuButtonVisible


    LtkTheme {
        // The key is a constant, so like Unit this runs once per entry into composition and hands
        // the publisher's profile id to its followerFlow.
        LaunchedEffect(key1 = "") {
            state.value.followButtonVM.publisher.value.profile.followerFlow.updateProfileId(state.value.followButtonVM.publisher.value.profile.id)
        }
        BoxWithConstraints() {//NOTE: it is important to have the Row wrapped by a BoxWithConstraints
            // maxWidth is only available inside the BoxWithConstraints scope, which is why the Row
            // sits inside it.
            val (profileComposableParts1Width, profileComposableParts2Width) = getProfileComposablePartsWidths(
                maxWidth = maxWidth,
                state = state.value
            )
            //TODO: decide if we are keeping the padding values and if yes how the they are implemented
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(state.value.height)
                    .padding(
                        PaddingValues(
                            start = state.value.marginStart,
                            top = 0.dp,
                            //end margin only when the follow button is visible and the menu button is not
                            end = if (isFollowButtonVisible.value && !isMenuButtonVisible.value) state.value.marginEnd else 0.dp,
                            bottom = 0.dp
                        )
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the only weighted child of the Row, so it gets the width left after the
                // button box and the favorites-tab images are measured.
                Box(
                    modifier = Modifier.weight(
                        weight = profileComposableParts1Width,
                        fill = true
                    )
                ) {
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Avatar and name are each drawn only while their flag is true; the
                        // preview sets both false, so only the buttons show there.
                        if (state.value.isAvatarVisible.value) {
                            ProfileAvatarComposable(state.value)
                        }
                        if (state.value.isTitleVisible.value) {
                            ProfileDisplayNameComposable(state.value)
                        }
                    }
                }

                // Wraps the buttons to their own width and pins them to the end of the row.
                Box(modifier = Modifier.wrapContentWidth(Alignment.End), contentAlignment = Alignment.CenterEnd) {
                    FollowShareMenuButtonsComposable(
                        state = state.value
                    )
                }

                //below added for item in FavoritesTab that needs a menuVertical & bis_pd_indicator

                if (isInFavoritesTabProducts) {
                    // Needs both the AB-test switch and the caller's flag; with index 3 the tag
                    // becomes "img_bis_pd_indicator3", and with a null index it ends in "null".
                    if (ABTest.showBackInStockAndPriceDropAlertPhase2 && isIndicatorVisible) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_bis_pd_indicator),
                            contentDescription = stringResource(id = R.string.back_in_stock),
                            modifier = Modifier.UiTracking(testTag = "${"img_bis_pd_indicator" + index}").padding(end = 16.dp),
                            alignment = Alignment.CenterEnd
                        )
                    }

                    // viewModel is a val parameter, so the null check smart-casts it for the click
                    // lambda below.
                    if (viewModel != null) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_more_vert_dark_vector),
                            contentDescription = stringResource(id = R.string.menu),
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "${"img_more_menu_image" + index}",
                                    trackingAttrs = mapOf("itemType" to "Clickable", "itemSubType" to "ClickableImage", "itemIndex" to "${index}")
                                )
                                .padding(end = 20.dp)
                                .clickable {
                                    // Passes the remembered View created at the top of this
                                    // composable.
                                    viewModel.showMenu(view)//the usual showMenu
                                },
                            alignment = Alignment.CenterEnd
                        )
                    }
                }
            }
        }
    }
    // Placed outside LtkTheme, after the row. profileDetailState was built from the VM present at
    // first composition and is never rebuilt when state.value changes.
    if (state.value.profileDetailOpen.value) {
        ProfileDetailComposable(profileDetailState)
    }
}

//returns the weight fractions of the profile part and of the follow button part
private fun getProfileComposablePartsWidths(maxWidth:Dp,state:ProfileVM):Pair<Float,Float>{
    // With maxWidth 360dp and a 90dp follow button: comp1 = 270/360 = 0.75 and comp2 = 90/360 =
    // 0.25. With a 0dp button: comp1 = 1 is capped to 0.99 and comp2 = 0 is raised to 0.01.
    val followBtnWidth = FollowButtonVM.width(state)
    val comp1Width = (maxWidth - followBtnWidth).div(maxWidth).coerceAtMost(0.99f)
    val comp2Width = (followBtnWidth / maxWidth).coerceAtLeast(0.01f)
    return Pair(comp1Width,comp2Width)
}

@Preview
@Composable
fun ProfileComposablePreview(){
    // The preview uses a random id and leaves every optional parameter at its default, so neither
    // favorites-tab image is drawn.
    val followButtonVM = FollowButtonVM.createTestFollowButtonVM()
    val state = remember {
        mutableStateOf(
            ProfileVM(
               id = UUID.randomUUID().toString(),//used to identify profile
               isAvatarVisible = mutableStateOf(false),
               isTitleVisible = mutableStateOf(false),
               followButtonVM = followButtonVM
            )
        )
    }
    //viewModel is left at its null default
    ProfileComposable(state = state)
}
