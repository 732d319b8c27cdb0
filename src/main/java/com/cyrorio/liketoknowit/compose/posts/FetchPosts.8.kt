package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType
import com.cyrorio.liketoknowit.compose.brands.brandprofile.createLtkHeroImageState
import com.cyrorio.liketoknowit.compose.following.ExactSimilarProducts
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.notify.NotifyType
import common.extensions.KotlinExtensions.nullIfEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.PostV3
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts : KoinComponent {
    private val createExactSimilar: Boolean
    private val showAllProducts: Boolean
    private val newPosts : SnapshotStateList<LtkWithPublisher> = mutableStateListOf()
    private val ltkHeroImageStates : SnapshotStateList<PostState> = mutableStateListOf()
    private var excludeHeroImages: Set<String> = emptySet()

    private fun createHeroImageStates(ltksWithPublisher: List<LtkWithPublisher>) {
        newPosts.clear()
        val posts = if (excludeHeroImages.isNotEmpty()) {
            // Filtering by index keeps each LTK paired with newActivities.posts at the same
            // position. A post past the end of that list pairs with null, and its null hero image
            // never matches the exclusion set.
            ltksWithPublisher.mapIndexedNotNull { i, ltkWithPublisher ->
                val post = newActivities.posts?.getOrNull(i)
                if (post?.heroImage in excludeHeroImages)
                    null
                else
                    Pair(ltkWithPublisher, post)
            }
        } else {
            ltksWithPublisher.mapIndexed { i, ltkWithPublisher ->
                Pair(ltkWithPublisher, newActivities.posts?.getOrNull(i))
            }
        }.also { excludeHeroImages = emptySet() }

        // Drop posts whose LTK ID already has a hero image state; blank IDs are always kept
        val seenIds = HashSet<String>(ltkHeroImageStates.size)
        for (postState in ltkHeroImageStates) {
            // Every stored hero image state is assumed to be an LtkHeroImageVM. Any other type
            // makes this cast throw.
            val id = (postState.ltkHeroImageState.value as LtkHeroImageVM).ltkWithPublisher.value.ltk.id
            if (id.isNotBlank()) seenIds.add(id)
        }
        val filtered = posts.filter { post ->
            val id = post.first.ltk.id
            // Keeps the post only when its ID was absent from seenIds, since add returns false for
            // a repeat. So a duplicate inside this same batch is dropped along with IDs already
            // present in ltkHeroImageStates.
            id.isBlank() || seenIds.add(id)
        }

        // Indexes are counted after filtering, so the first kept post gets 0 even when earlier
        // ones were dropped.
        val states = filtered.mapIndexed { i, post ->
            val state = mutableStateOf(
                post.second ?: PostV3()
            )
            val ltkHeroImageState =
                createLtkHeroImageState(post.first, post.second, i, 140.dp, autoCollapse = false, hideHeroIndicator = true)
            newPosts.add(ltkHeroImageState.ltkWithPublisher.value)
            PostState(
                state,
                mutableStateOf(ltkHeroImageState)
            )
        }

        // States are appended rather than replaced, which is why earlier IDs must be collected
        // first to keep repeats out.
        ltkHeroImageStates.addAll(states)
    }

    private fun createHeroImageStates() {
        // newPosts holds only this batch. Later steps that build product carousels read it instead
        // of the accumulated states.
        newPosts.clear()
        val posts = if (excludeHeroImages.isNotEmpty()) {
            newActivities.posts?.filter { it.heroImage !in excludeHeroImages }
        } else {
            newActivities.posts
        }.also { excludeHeroImages = emptySet() }

        // Drop posts whose ID already has a hero image state; missing or blank IDs are always kept
        val seenIds = HashSet<String>(ltkHeroImageStates.size)
        for (postState in ltkHeroImageStates) {
            val id = (postState.ltkHeroImageState.value as LtkHeroImageVM).ltkWithPublisher.value.ltk.id
            if (id.isNotBlank()) seenIds.add(id)
        }
        val filtered = posts?.filter { post ->
            val id = post.id
            // A null or blank post ID cannot be matched, so the post is always kept. Repeated IDs
            // within this batch are dropped after their first appearance.
            id.isNullOrBlank() || seenIds.add(id)
        }

        val states = filtered
            ?.mapIndexed { i, post ->
                val state = mutableStateOf(post)
                val ltkHeroImageState = createLtkHeroImageState(null, post, mutableStateListOf(), i, 140.dp, autoCollapse = false)
                newPosts.add(ltkHeroImageState.ltkWithPublisher.value)
                PostState(
                    state,
                    mutableStateOf(ltkHeroImageState)
                )
            }

        // When newActivities.posts is null, nothing is added, but newPosts has already been
        // cleared.
        ltkHeroImageStates.addAll(
            states ?: mutableStateListOf()
        )
    }

    private suspend fun getExactSimilarProducts(
        uiItems: SnapshotStateList<ActivityVM>
    ) {
        // When the flag is off, posts get no product carousels and uiItems are left untouched.
        if(!createExactSimilar) return

        val posts = materializePostsTolerant(newPosts) ?: return
        val exactSimilarProductsStates = mutableStateListOf<ExactSimilarProductsVM>()
        posts.forEachIndexed { index, post ->
            val products = post.products
            // Posts with a null or empty product list are skipped, but the index still advances. A
            // carousel's index therefore follows its position in posts, not the count of carousels
            // built.
            if ((products != null) && (products.nullIfEmpty() != null)) {
                if(showAllProducts) createAllProductsCarousel(post, exactSimilarProductsStates, index)
                else createExactSimilarProducts(post, exactSimilarProductsStates, index)
            }
        }

        processExactSimilarProducts(uiItems, exactSimilarProductsStates)
    }

    private fun createAllProductsCarousel(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProductsStates: SnapshotStateList<ExactSimilarProductsVM>,
        index: Int
    ){
        ltkWithPublisher.products?.forEach {
            // Matching is cleared so that every product is treated alike when noExactSimilar is
            // set.
            it.matching = null
        }
        val exactSimilarProducts = ExactSimilarProducts(ltkWithPublisher).apply {
            noExactSimilar = true
            update(ltkWithPublisher.products)
            // The LTK's product list is replaced by the list that update produced. This mutates
            // the caller's object.
            ltkWithPublisher.products = exactProducts
        }

        exactSimilarProductsStates.add(
            ExactSimilarProductsVM(ltkWithPublisher, getProductCarouselState(ltkWithPublisher, exactSimilarProducts, index))
        )
    }

    fun createExactSimilarProducts(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProductsVM: SnapshotStateList<ExactSimilarProductsVM>,
        index: Int
    ) {
        val exactSimilarProducts = createExactProductCarouselState(ltkWithPublisher)

        appendSimilarIfNeeded(ltkWithPublisher, exactSimilarProducts)

        exactSimilarProductsVM.add(
            ExactSimilarProductsVM(ltkWithPublisher, getProductCarouselState(ltkWithPublisher, exactSimilarProducts, index))
        )
    }

    suspend fun processExactSimilarProducts(
        uiItems: SnapshotStateList<ActivityVM>,
        exactSimilarProductsStates: List<ExactSimilarProductsVM>
    ) {
        // Assigning to postVM state is done on Main. The loop is a nested scan costing carousels ×
        // activities × posts.
        withContext(Dispatchers.Main) {
            exactSimilarProductsStates.forEach { exactSimilarProductsVM ->
                uiItems.forEach { activityVM ->
                    activityVM.posts.forEach { postVM ->
                        if (postVM.post.ltkId == exactSimilarProductsVM.ltkWithPublisher.ltk?.ltkId) {
                            postVM.exactSimilarProductsStates = exactSimilarProductsVM
                        }
                    }
                }
            }
        }
    }

    suspend fun notifyFetchComplete(uiItems: List<Any>, sizeAfter: Int) {
        withContext(Dispatchers.Main) {
            notifyDelegate.notifyChange(NotifyType.ACTIVITIES, sizeBefore, sizeAfter, uiItems)
        }
    }

    private suspend fun notifyComplete(helperItems: List<Any>) {
        withContext(Dispatchers.Main) {
            notifyFetchComplete(helperItems, helperItems.size)
        }

    }

    private suspend fun notifyComplete(activitiesVM: UserActivitiesVM) {
        withContext(Dispatchers.Main) {
            notifyCompleteActivities?.invoke(activitiesVM)
        }
    }

    private fun identifyBrandBreaker(uiItems: SnapshotStateList<ActivityVM>) {
        if (IsFeatureFlag.showBrandProfileAllElements()) {
            // Marks the item at index 6, or the last item when the list is shorter. For example, a
            // list of 4 marks index 3, and an empty list marks nothing.
            val index = kotlin.math.min(6, uiItems.size - 1)
            (index > -1).nullIfFalse()?.let {
                uiItems[index].breakerType = BreakerType.BRAND_BREAKER
            }
        }
    }

    suspend fun processExternalPosts(posts: MutableList<LtkWithPublisher>) : Map<String, ProductCarouselVM?> {
        return withContext(Dispatchers.IO) {
            // If two posts share an ltkId, the later one overwrites the earlier in the map. A null
            // ltkId throws and aborts the whole call.
            posts.associate {
                val id =
                    it.ltk?.ltkId ?: throw IllegalArgumentException("ltk $it.ltk?.id was null")
                // Unlike the feed path, this passes false as the second argument, and every
                // carousel gets index 1.
                val exactProducts = ExactSimilarProducts(it, false).apply {
                    update(it.products)
                    it.products = exactProducts
                }

                id to ProductCarouselVM(it, exactProducts, 1)

            }
        }
    }

    fun createExactProductCarouselState(ltkWithPublisher: LtkWithPublisher)
    : ExactSimilarProducts {
        val exactProducts = ExactSimilarProducts(ltkWithPublisher).apply {
            update(ltkWithPublisher.products)
            Timber.d("recompHomeFeed: getExactProductCarouselVM() products=... "+ltkWithPublisher.ltk.id)
            ltkWithPublisher.products = exactProducts
        }
        return exactProducts
    }

}
