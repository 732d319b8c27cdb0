/*
 * Holds one shared composable for the search placeholder text: a string resource shown on a single
 * line with 5 dp end padding. It is created once through composableLambdaInstance, so every use
 * reuses the same lambda.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.cyrorio.liketoknowit.R

/**
 * Singleton composable lambdas used by the search composable.
 */
internal object ComposableSingletonsSearchComposableKt {
    val lambda1750382139 = composableLambdaInstance(1750382139, false, @Composable {
        // Turning off softWrap and capping maxLines at 1 keep long text on one line, and Ellipsis
        // ends it with "…" instead of clipping it.
        Text(
            text = stringResource(id = R.string.search_fashion_home_and_more),
            softWrap = false,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(end = 5.dp),
        )
    })
}
