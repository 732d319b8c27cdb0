/*
 * Holds the fixed parts of the curate screen's top bar: a tracked back button, its chevron icon,
 * the title text, and a lambda that draws CurateTopBar. The back button uses the icon lambda from
 * this same object as its content.
 */
package com.cyrorio.liketoknowit.compose.curate

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Suppress("ClassName")
internal object ComposableSingletonsCurateYourLTKScreenKt {
    /**
     * The icon val declared below is read only when this lambda runs, which is after the object
     * has finished initializing.
     */
    val `lambda$-1197164714`: @Composable () -> Unit = {
        IconButton(
            onClick = { Backstack.onAppBack() },
            modifier = Modifier.UiTracking(
                "curate_back",
                stringResource(R.string.back)
            ),
            content = ComposableSingletonsCurateYourLTKScreenKt.`lambda$-611583240`
        )
    }

    /**
     * Its content description uses the same back string as the button's tracking label.
     */
    val `lambda$-611583240`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_chevron_left_dark_vector),
            contentDescription = stringResource(R.string.back),
            tint = TextColors.stronger
        )
    }

    val `lambda$-612393064`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.curate_title),
            color = TextColors.stronger,
            style = RunwayTypography.subtitle1
        )
    }

    /**
     * Wraps CurateTopBar so it can be passed where a parameterless composable is expected.
     */
    val `lambda$1163603334`: @Composable () -> Unit = {
        CurateTopBar()
    }
}
