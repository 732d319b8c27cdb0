package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsConsumerProfileDiscoverCreatorsCarouselKt {
    /**
     * Renders a centered, bold title spanning the full width; the two padding calls stack, giving
     * 10dp on each side and 12dp below. The receiver is unused, so the title does not depend on
     * its position in the list.
     */
    internal val `lambda$_2129652664`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2129652664,
            false,
            @Composable { _: LazyItemScope ->
                Text(
                    text = stringResource(R.string.consumer_profile_discover_sheet_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp)
                        .padding(bottom = 12.dp),
                    color = TextColors.stronger,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.subtitle2
                )
            }
        ) as Function3<LazyItemScope, Composer, Int, Unit>
}
