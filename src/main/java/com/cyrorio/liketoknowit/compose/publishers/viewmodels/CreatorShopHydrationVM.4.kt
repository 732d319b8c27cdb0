/*
 * Holds observable Compose state for a creator's shop. This state is a nullable creator id and two
 * GiftGuide lists that recompose readers when changed. The class also keeps an atomic generation
 * counter and a main-thread coroutine scope.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import models.GiftGuide
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM : KoinComponent {

    /**
     * Starts as null, so readers must handle the case where no creator is set.
     */
    private val creatorId: MutableState<String?> = mutableStateOf(null)
    private val productSets: SnapshotStateList<GiftGuide> = mutableStateListOf()
    private val giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf()

    /**
     * Starts at 0; AtomicLong allows updates and reads from any thread without locking.
     */
    private val feedFetchGeneration = AtomicLong(0)
    /**
     * MainScope runs on Dispatchers.Main under a SupervisorJob, so one failed child coroutine does
     * not cancel the others.
     */
    private val vmScope: CoroutineScope = MainScope()

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR
    }

}
