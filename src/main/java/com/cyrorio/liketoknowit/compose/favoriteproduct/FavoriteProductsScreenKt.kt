/*
 * Shows a centered message saying a peer's profile has no products, naming the peer when a usable
 * display name is given.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R

@Composable
fun PeerConsumerProfileEmptyProducts(peerDisplayName: String?) {
    // Filling the full width lets the Center arrangement put the text in the horizontal middle.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
    ) {
        // A null, empty or whitespace-only name falls back to the generic string; "Ana" picks the
        // named string with "Ana" as argument, while "  " picks the generic one.
        LTKIText(
            modifier = Modifier
                .padding(top = 24.dp)
                .padding(horizontal = 24.dp),
            text = peerDisplayName?.takeIf { it.isNotBlank() }?.let { name ->
                ResId.res2String(
                    R.string.consumer_profile_peer_products_empty_named,
                    name,
                )
            } ?: ResId.res2String(R.string.consumer_profile_peer_products_empty),
            textAlign = TextAlign.Center,
            style = TypographyPlusRoles.body,
        )
    }
}
