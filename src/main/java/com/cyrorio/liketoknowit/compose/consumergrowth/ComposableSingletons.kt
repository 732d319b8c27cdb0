/*
 * Builds one Compose card that invites the viewer to become a creator. It shows a cropped image
 * with a creator-name caption in its bottom-end corner, a logo-font headline, a subtitle and a
 * "learn more" button. The layout is held in one stored composable lambda, so every use shares
 * that single value. The button calls onCtaClick with the Context captured during composition, and
 * only after a network check passes.
 */
package com.cyrorio.liketoknowit.compose.consumergrowth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.util.Locale

internal object ComposableSingletonsBecomeCreatorComposableCTAKt {

    /**
     * LocalContext.current can only be read while composing, but onClick runs later, outside
     * composition. So the context is read here and the click lambda closes over it. The two
     * colours are also read once and shared by the texts below.
     */
    internal val `lambda$2048844324`: @Composable () -> Unit = {
        val baseWhite = RunwayColors.baseWhite
        val stronger = TextColors.stronger
        val context: Context = LocalContext.current

        Box(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .padding(start = 15.dp, end = 15.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The Box pads 15dp on each side before clipping to a 6dp rounded shape. Because of
            // that order, this column's background and the image get rounded corners inside the
            // margin, not at the outer edge.
            Column(
                modifier = Modifier
                    .background(RunwayColors.app.consumerCtaBg),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Image with the creator name pinned to its bottom end.
                ConstraintLayout {
                    // img is tied to all four parent edges, so it sets the layout's size. name is
                    // tied only to the bottom-end corner.
                    val (img, name) = createRefs()

                    Image(
                        painter = painterResource(id = R.drawable.consumer_cta_image),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .UiTracking("img_consumer_cta")
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .constrainAs(img) {
                                // Top and bottom links together, with the start and end links
                                // below, centre the image in the parent. fillMaxWidth makes it
                                // span the full width.
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            },
                    )

                    // Declared after the image, so it is drawn on top of it. The 7dp padding comes
                    // before constrainAs, so the text sits 7dp in from the corner.
                    Text(
                        text = stringResource(R.string.consumer_cta_creator_name),
                        fontFamily = appFontFamily,
                        fontSize = 12.sp,
                        color = baseWhite,
                        modifier = Modifier
                            .UiTracking("lbl_cta_creator_name")
                            .padding(7.dp)
                            .constrainAs(name) {
                                // Start and top are left free, so a longer or wrapped name grows
                                // leftward and upward from the corner.
                                end.linkTo(parent.end)
                                bottom.linkTo(parent.bottom)
                            },
                    )
                }

                Text(
                    text = stringResource(R.string.become_an_ltk_creator),
                    fontFamily = logoFontFamily,
                    fontSize = 24.sp,
                    color = stronger,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .UiTracking("lbl_become_an_ltk_creator"),
                )

                Text(
                    text = stringResource(R.string.share_your_looks_with_millions_of_shoppers),
                    style = ltkThemeTypography.titleMedium,
                    color = stronger,
                    modifier = Modifier
                        .UiTracking("lbl_share")
                        .padding(top = 8.dp, bottom = 16.dp),
                )

                // Locale.ROOT keeps the uppercased label the same on every device locale, so rules
                // such as Turkish dotted-i casing cannot alter it.
                LTKButton(
                    text = stringResource(R.string.learn_more).uppercase(Locale.ROOT),
                    onClick = {
                        if (NetworkUtilities.isOnlineOrToast()) {
                            // Reached only when NetworkUtilities.isOnlineOrToast() returns true.
                            // Otherwise the tap does nothing further here.
                            onCtaClick(context)
                        }
                    },
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium,
                    modifier = Modifier
                        .UiTracking("btn_share")
                        .padding(bottom = 16.dp),
                )
            }
        }
    }
}
