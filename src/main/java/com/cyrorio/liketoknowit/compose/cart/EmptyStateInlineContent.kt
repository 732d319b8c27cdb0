/*
 * Draws the cart drawable stretched over the inline placeholder box that the surrounding text
 * reserves for it. It has no content description because the text already says what to tap.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.cyrorio.liketoknowit.R

/**
 * The cart icon drawn inside the empty carts text, where the text tells to tap it.
 */
@Composable
fun emptyStateInlineContent() {
    Image(
        painter = painterResource(R.drawable.ic_ltk_shopping_cart),
        contentDescription = null,
        modifier = Modifier.fillMaxSize()
    )
}
