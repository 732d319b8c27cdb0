package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM : KoinComponent {

    // ==================== CREATOR DATA ====================

    val creatorId: MutableState<String?> = mutableStateOf(null)

    // ==================== FEED / PRODUCT DATA ====================

    val recentProductsData: MutableState<PostsResponse?> = mutableStateOf(null)

    /**
     * Generation counter for feed fetches. Results fetched under a stale generation are not applied.
     */
    private val feedFetchGeneration = AtomicLong(0L)

    /**
     * Scope for detached work launched by this class.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

}
