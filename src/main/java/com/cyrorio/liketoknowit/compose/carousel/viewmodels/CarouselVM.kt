/*
 * Holds the state for a horizontal carousel of lazy items: a snapshot list and a state flow of
 * items, a spacing arrangement and a shown flag. Compose state fields are used so that changes
 * trigger recomposition.
 */
package com.cyrorio.liketoknowit.compose.carousel.viewmodels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Default arguments are evaluated once per construction, so horizontalArragement is built from the
 * horizontalSpace passed in, and later assigning horizontalSpace keeps the old spacing. Each
 * instance gets a fresh random id.
 */
data class CarouselVM(
    var modifier: Modifier = Modifier.defaultModifier,
    var id: MutableState<String> = mutableStateOf(UUID.randomUUID().toString()),
    val itemContents: SnapshotStateList<ILazyItem> = mutableStateListOf(),
    var horizontalSpace : Dp = 8.dp,
    var horizontalArragement : Arrangement.HorizontalOrVertical = Arrangement.spacedBy(horizontalSpace),
    var itemsVisible : Int = -1,
    var hasShownCarousel : MutableState<Boolean> = mutableStateOf(false),
    var flowItemContents : StateFlow<List<ILazyItem>> = MutableStateFlow<List<ILazyItem>>(emptyList())
) {
    companion object {
        /**
         * Gives the receiver 8 dp horizontal padding, full width and a wrapped, vertically centred
         * height, with the padding applied before the width.
         */
        val Modifier.defaultModifier: Modifier
            get() = this
                .padding(horizontal = 8.dp, vertical = 0.dp)
                .fillMaxWidth()
                .wrapContentHeight(Alignment.CenterVertically)
    }
}
