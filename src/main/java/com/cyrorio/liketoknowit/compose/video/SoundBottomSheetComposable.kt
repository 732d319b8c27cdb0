/*
 * Renders a modal bottom sheet of video options, driven entirely by a SoundBottomSheetVM. Each
 * section reads one of the VM's state flows with collectAsStateWithLifecycle, and each tap calls
 * back into the VM. The shop-all and hide/show-products rows appear only when a shop action is
 * present, the post-details row only while showPostDetails is true, and the block/report rows only
 * when a target is present; the sound and caption toggles are always shown. Row actions run their
 * effect first and then call onDismissRequest, so the sheet closes afterward, while the toggles
 * leave it open. Small private composables give the kebab rows a shared layout, and ToggleRow
 * pairs a label with a styled Switch.
 */
package com.cyrorio.liketoknowit.compose.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportProfileOrPostDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SoundBottomSheetComposable(state: SoundBottomSheetVM) {
    // skipPartiallyExpanded opens the sheet straight to full height, and a confirmValueChange that
    // always returns true accepts every state change, including swipe-to-hide.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true })
    // The empty dragHandle suppresses the default handle, so the gray bar below is the only one.
    // Swipes and outside taps reach the VM through the same onDismissRequest as the close icon.
    ModalBottomSheet(
        onDismissRequest = { state.onDismissRequest() },
        modifier = Modifier.UiTracking("bottom_sheet_sound"),
        sheetState = sheetState,
        containerColor = Color.White,
        dragHandle = {}
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 12.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Drag handle drawn inside the sheet content
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Gray)
                    .size(width = 40.dp, height = 5.dp)
            )
            // The tracking tag sits on the full-width Row, but only the 24dp icon inside it is
            // clickable.
            Row(
                modifier = Modifier
                    .UiTracking("btn_close_sound")
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Close",
                    modifier = Modifier
                        .clickable { state.onDismissRequest() }
                        .size(24.dp),
                )
            }

            // The collected value is an object whose invoke property holds a function, so
            // invoke.invoke() calls that function. A null value hides the shop-all row, the
            // hide/show row and their divider together.
            val shopAllAction = state.shopAllProductsAction.collectAsStateWithLifecycle().value
            if (shopAllAction != null) {
                Spacer(Modifier.height(8.dp))
                // The VM action runs before dismissal, so it fires while the sheet is still
                // composed.
                VideoKebabShopAllProductsRow(onClick = {
                    shopAllAction.invoke.invoke()
                    state.onDismissRequest()
                })
                // This flow is collected inside the branch, so it is observed only while the shop
                // section is shown. True means products are currently hidden, so the row offers to
                // show them.
                val hideVideoProducts = state.hideVideoProducts.collectAsStateWithLifecycle().value
                // The row itself holds no state: its label flips only when the VM's
                // hideVideoProducts flow emits the new value.
                VideoKebabHideShowProductsRow(isHidden = hideVideoProducts, onClick = {
                    state.onToggleHideVideoProducts()
                    state.onDismissRequest()
                })
                Spacer(Modifier.height(8.dp))
                HorizontalDivider(color = RunwayColors.baseGreyBlue50)
            }

            if (state.showPostDetails.collectAsStateWithLifecycle().value) {
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier
                        .UiTracking("row_see_post_detail")
                        .background(Color.White)
                        .clickable(onClick = {
                            state.brandPostsVM.value?.let {
                                // brandPostsVM is read with .value at click time instead of being
                                // collected, so taps use its current value without triggering
                                // recomposition. When it is null, navigation is skipped but the
                                // sheet still dismisses.
                                ScreenNavigation.showBrandPostsScreen(it)
                            }
                            state.onDismissRequest()
                        }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_see_post_details),
                        contentDescription = null,
                        tint = Color.Black,
                        modifier = Modifier
                            .size(25.dp)
                            .UiTracking("img_see_post_detail_right_arrow")
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.see_post_details),
                        color = Color.Black,
                        modifier = Modifier.UiTracking("txt_see_post_detail")
                    )
                }

            }

            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(R.string.captions_are_ai_generated),
                color = Color.Gray,
                style = RunwayTypography.caption2,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            // The muted flag is inverted so that a checked switch means sound is on.
            // onVideoSoundMuteToggle therefore receives the switch's new checked state, not a
            // muted flag.
            ToggleRow(
                header = stringResource(R.string.sound),
                isChecked = !state.isVideoSoundMuted.collectAsStateWithLifecycle().value,
                onCheckedChange = state.onVideoSoundMuteToggle
            )

            Spacer(Modifier.height(24.dp))

            // Unlike the sound toggle, the subtitle flag is passed through uninverted, and neither
            // toggle closes the sheet.
            ToggleRow(
                header = stringResource(R.string.show_captions_auto_generated),
                isChecked = state.showVideoSubtitles.collectAsStateWithLifecycle().value,
                onCheckedChange = state.onSubtitlesToggle
            )

            Spacer(Modifier.height(24.dp))

            // A null target hides the whole block/report section, including its divider and the
            // bottom inset spacer.
            val blockReportTarget = state.blockReportTarget.collectAsStateWithLifecycle().value
            if (blockReportTarget != null) {
                // The context is captured during composition because the click lambdas below are
                // not composable and cannot read LocalContext themselves.
                val context = LocalContext.current
                HorizontalDivider(color = RunwayColors.baseGreyBlue50)
                Spacer(Modifier.height(8.dp))
                // followPublisherDelegate is passed as null here, and both dialogs take their
                // publisher from the same blockReportTarget.
                VideoKebabActionRow(
                    iconRes = R.drawable.ic_block_vector_24,
                    label = stringResource(R.string.block),
                    trackingTag = "btn_video_kebab_block",
                    onClick = {
                        BlockAndReportDialog.showBlockDialog(
                            context = context,
                            publisher = blockReportTarget.publisher,
                            followPublisherDelegate = null
                        )
                        state.onDismissRequest()
                    }
                )
                // ReportTarget.POST together with the target's ltk scopes the report to the post
                // rather than to the profile.
                VideoKebabActionRow(
                    iconRes = R.drawable.ic_report_vector_24,
                    label = stringResource(R.string.report),
                    trackingTag = "btn_video_kebab_report",
                    onClick = {
                        ReportProfileOrPostDialog.showDialog(
                            context = context,
                            publisher = blockReportTarget.publisher,
                            ltk = blockReportTarget.ltk,
                            reportTarget = ReportTarget.POST
                        )
                        state.onDismissRequest()
                    }
                )
                // This spacer takes the height of the navigation bar inset, so the last row is not
                // drawn under the system bar. It exists only in this branch.
                Spacer(Modifier.navigationBarsPadding())
            }
        }
    }
}

/**
 * Shared layout for icon-plus-label action rows, keyed by a caller-supplied tracking tag.
 */
@Composable
private fun VideoKebabActionRow(
    iconRes: Int,
    label: String,
    trackingTag: String,
    onClick: () -> Unit,
) {
    // UiTracking and clickable come before padding in the modifier chain, so the tracked, tappable
    // area includes the 16dp and 14dp padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(trackingTag)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconRes),
            tint = Color.Black,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            color = Color.Black,
            style = RunwayTypography.body2,
        )
    }
}

@Composable
private fun VideoKebabShopAllProductsRow(onClick: () -> Unit) {
    // Start padding is 0 because the parent Column already insets 16dp. SpaceBetween pushes the
    // shop icon to the far right of the label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking("btn_video_kebab_shop_all_products")
            .clickable(onClick = onClick)
            .padding(start = 0.dp, top = 16.dp, end = 12.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.shop_all_products),
            color = Color.Black,
            style = RunwayTypography.body2,
        )
        Icon(
            painter = painterResource(R.drawable.ic_shop_vector),
            contentDescription = null,
            tint = Color.Black,
            modifier = Modifier.size(20.dp),
        )
    }
}

@Composable
private fun VideoKebabHideShowProductsRow(isHidden: Boolean, onClick: () -> Unit) {
    // The label and the tracking tag below both switch on isHidden, so show taps and hide taps are
    // tracked separately.
    val label = stringResource(if (isHidden) R.string.show_products else R.string.hide_products)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(if (isHidden) "btn_video_kebab_show_products" else "btn_video_kebab_hide_products")
            .clickable(onClick = onClick)
            .padding(start = 0.dp, top = 16.dp, end = 12.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = Color.Black,
            style = RunwayTypography.body2,
        )
    }
}

/**
 * A public labelled Switch row; the caller owns the checked state and must update it through
 * onCheckedChange for the switch to move.
 */
@Composable
fun ToggleRow(
    header: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(header, style = RunwayTypography.body2, color = Color.Unspecified)
        // The tracking tag is built from header, which callers here pass from stringResource, so
        // the tag text follows the active locale. The unchecked border color matches the unchecked
        // track.
        Switch(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .UiTracking("toggle_${header}")
                .padding(bottom = 4.dp)
                .size(32.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color.Black,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = RunwayColors.baseGreyBlue50,
                uncheckedBorderColor = RunwayColors.baseGreyBlue50,
            )
        )
    }
}
