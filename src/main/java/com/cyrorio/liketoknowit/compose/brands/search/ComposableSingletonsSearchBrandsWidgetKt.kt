/*
 * Holds two reusable composable lambdas for the brand search widget's icon slots: one draws the
 * search icon through DrawSearchIcon, and one draws the close icon.
 */
package com.cyrorio.liketoknowit.compose.brands.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

internal object ComposableSingletonsSearchBrandsWidgetKt {
    val searchIconLambda: @Composable () -> Unit = {
        DrawSearchIcon()
    }

    /**
     * The close icon is 13.dp square with 5.dp of end padding and the weak text tint. Its null
     * contentDescription leaves it unlabeled for accessibility services.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(painterResource(id = R.drawable.ic_close_search_brands), contentDescription = null, modifier = Modifier.padding(end = 5.dp).size(13.dp), tint = TextColors.weak)
    }
}
