/*
 * Holds one collection card's state, with title, item count and image URLs as MutableState so
 * composables reading them recompose on change.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Width defaults to 156 dp and onClick to a no-op, so callers must supply only the three state
 * holders.
 */
data class CollectionCardVM(val title: MutableState<String>,
                            val itemCount: MutableState<Int>,
                            val imageUrls: MutableState<List<String>>,
                            val width: Dp = 156.dp,
                            val onClick:  () -> Unit = {})
