/*
 * Turns presentation-service actions into click handlers and carries out the navigation each one
 * asks for. returnOnClickFunction picks a handler by action type, and the handler calls one of the
 * show or click methods here. Those methods either navigate directly or start a job on
 * CoroutineScope.mainScope. The job may fetch a profile, its follows or posts, and then posts an
 * event on MainBus.sBus or opens the product card carousel. Failures inside the fetch-and-decode
 * blocks are caught and ignored, so nothing may happen on screen.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationserviceactions

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.app.SelectNavTabEvent
import com.cyrorio.liketoknowit.compose.bubble.circularbubble.viewmodels.CircularBubbleVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.matchmaking.MatchMakingSelectedEvent
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.busevents.SearchEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtk
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.ConfigSettings
import common.CoroutineScope
import common.extensions.KotlinExtensions.lowerStripLeadingPound
import common.format
import kotlinx.coroutines.launch
import memorycache.MemoryCacheType
import models.PostsV3Response
import models.StaticHashTag
import models.presentationservice.actions.ActionBase
import models.presentationservice.actions.ActionCreator
import models.presentationservice.actions.ActionDeals
import models.presentationservice.actions.ActionFeed
import models.presentationservice.actions.ActionGiftGuide
import models.presentationservice.actions.ActionHashtag
import models.presentationservice.actions.ActionMatchmaker
import models.presentationservice.actions.ActionPost
import models.presentationservice.actions.ActionProduct
import models.presentationservice.actions.ActionSearch

object PresentationServiceActions {

    /**
     * Returns null for action types not listed, and for an ActionHashtag without feedHashtag, so
     * the caller gets no handler in those cases. Ids are converted with toString(), so a null id
     * reaches the target method as the text "null".
     */
    fun returnOnClickFunction(action: ActionBase): (() -> Unit)? {
        return when(action) {
            is ActionCreator -> { { showCreator(action.creatorId.toString()) }}
            is ActionGiftGuide -> { { showGiftGuidesCategories(action.giftGuideId.toString()) }}
            is ActionFeed -> {
                // Does nothing unless the feed id, rank and type are all present
                var function: () -> Unit = {}
                // The lambda is replaced only when feedId, feedRank and feedType are all non-null.
                // Otherwise the no-op lambda is returned rather than null.
                action.feedId?.let { feedId -> action.feedRank?.let { feedRank -> action.feedType?.let { feedType ->
                    function = { hashTagClick(action.key, feedId, feedType, feedRank) }
                } } }
                function
            }
            is ActionDeals -> { { showDeals() }}
            is ActionHashtag -> { if(action.feedHashtag !== null)  { { hashTagClick(if(action.feedHashtag?.startsWith("#") == true) ( action.feedHashtag.toString() ) else "#${action.feedHashtag.toString()}") } } else { null } }
            is ActionMatchmaker -> { { showMatchMaker(action.matchMakerId.toString()) } }
            is ActionProduct -> { {
                val products = Products()
                // Each action product is converted with fromKtor into the list owned by the new
                // Products object. When action.products is null, that list is left as created.
                action.products?.mapTo(products.products) { Product().fromKtor(it) }
                showProduct(products = products.products, productId = action.productId.toString(), productIds = action.productIds ?: listOf() )
            } }
            is ActionPost -> { { showPost(action.postId.toString(), action.selectedProductId.toString()) } }
            is ActionSearch -> { { showGlobalSearchQuery(action.searchQuery.toString(), action.parameter.toString()) } }
            else -> null
        }
    }

    fun showDeals() {
        MainBus.sBus.post(SelectNavTabEvent(HomeActivity.DEALS_SHOP_FRAGMENT))
    }

    fun showCreator(creatorId: String) {
        CoroutineScope.mainScope.launch {
            // A missing profile falls back to an empty Profile, so a PublisherSelectedEvent is
            // still posted.
            var newProfile = models.Profile().fetchProfile("", creatorId, MemoryCacheType.GENERAL, false, true, true, IsFeatureFlag.useNetworkCache()) ?: models.Profile()
            // Follows must be fetched before following() is asked about creatorId below.
            newProfile.follows.fetchFollows(IsFeatureFlag.useNetworkCache())
            val publisher = Publisher(ProfileLegacy.fromNewProfile(newProfile))
            val follower = newProfile.following(creatorId)
            // A Follower is attached only when the follow lookup finds one, with its profileId set
            // to the creator's id.
            if(follower != null) {
                publisher.follower = Follower().fromNewFollow(follower).apply { profileId = creatorId }
            }
            MainBus.sBus.post(PublisherSelectedEvent(publisher))
        }
    }

    fun showGiftGuidesCategories(giftGuideId: String) {
        ScreenNavigation.showGiftGuideByCategories()
    }

    fun hashTagClick(hashTag: String, feedId: String = "", feedType: String = "", feedRank: String = "") {
        // Starts from a plain tag whose hashTag and title are both the clicked text. This value is
        // posted when no configured bubble matches.
        var returnHashtag = StaticHashTag(feedType = feedType, feedId = feedId, rank = feedRank).apply {
            this.hashTag = hashTag
            title = hashTag
        }

        // Prefer the configured bubble with the same tag, if there is one
        val target = hashTag.lowerStripLeadingPound()
        // Bubbles that are not CircularBubbleVM make the cast throw, and that is treated as no
        // match. The first matching bubble wins.
        val bubble = ConfigSettings.bubbles.firstOrNull {
            try {
                (it as CircularBubbleVM).key.lowerStripLeadingPound() == target
            } catch (_: Exception) {
                false
            }
        }
        if (bubble != null) {
            try {
                // The bubble's own tag is used as the base, then the caller's feed id, type, rank
                // and hashtag overwrite its fields. An exception here leaves returnHashtag as far
                // as it got.
                returnHashtag = (bubble as CircularBubbleVM).toStaticHashtag()
                returnHashtag.feedId = feedId
                returnHashtag.feedType = feedType
                returnHashtag.rank = feedRank
                returnHashtag.hashTag = hashTag
            } catch (_: Exception) {}
        }
        CoroutineScope.mainScope.launch {
            MainBus.sBus.post(HashtagSelectedEvent(returnHashtag, "", true))
        }
    }

    fun showMatchMaker(matchMakerId: String) {
        CoroutineScope.mainScope.launch {
            MainBus.sBus.post(MatchMakingSelectedEvent())
        }
    }

    fun showProduct(products: List<Product> = listOf(), productId: String, productIds: List<String> = listOf()) {
        // doLaunch receives the product list and does all the work. With a null or empty list,
        // nothing is shown.
        val doLaunch: (List<Product>?) -> Unit = {
            // Selected product first, followed by the others in their original order
            val productsTop = mutableListOf<Product>()
            it?.forEach {
                // Two passes move every product whose id equals productId to the front and keep
                // the rest in order. Ids [a, b, c] with productId b give [b, a, c].
                if(it.id == productId) {
                    productsTop.add(it)
                }
            }
            it?.forEach {
                if(it.id != productId) {
                    productsTop.add(it)
                }
            }

            val sortedProducts = productsTop.toList()


            if(sortedProducts.isNotEmpty()) {
                CoroutineScope.mainScope.launch {
                    val ltk_list: MutableList<LtkWithProduct> = mutableListOf()
                    sortedProducts.forEach {
                        // Each entry gets its own ltk object, so each product keeps its own post and
                        // publisher.
                        val ltk = LtkWithPublisher.createFakeLtkWithPublisher()
                        // Each product's post is fetched separately by its ltkId. The request runs
                        // before the try, so its failure is not caught here.
                        val jsonString = common.api.Ltk().fetchLtksById(listOf(it.ltkId.toString()), IsFeatureFlag.useNetworkCache())
                        try {
                            // On a decode or profile failure, the entry keeps the placeholder ltk
                            // with no publisher and is still added to the list.
                            filterBlocked(format.decodeFromString(PostsV3Response.serializer(), jsonString)).posts?.firstOrNull()?.let {
                                ltk.ltk = it.toLegacyLtk()
                            }
                            val newProfile = models.Profile().fetchProfile("", ltk.ltk.publisherId.toString(), MemoryCacheType.GENERAL, false, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()) ?: models.Profile()
                            val publisher = Publisher(ProfileLegacy.fromNewProfile(newProfile))
                            newProfile.follows.fetchFollows(IsFeatureFlag.useNetworkCache())
                            // Looks up the follow for the fetched profile's own id, and uses the
                            // follow's id as profileId.
                            newProfile.following(newProfile.id.toString())?.let { follower ->
                                publisher.follower = Follower().fromNewFollow(follower).apply {
                                    profileId = follower.id
                                }
                            }
                            ltk.publisher = publisher
                        } catch (_: Exception) {}
                        ltk_list.add(LtkWithProduct(ltk, it))
                    }
                    // Only the first entry's ltk receives the whole sorted product list.
                    ltk_list.firstOrNull()?.ltk?.products = sortedProducts
                    // The carousel gets the sorted products, the selected productId and one
                    // LtkWithProduct per product, in the same order.
                    ScreenNavigation.productCardXState.value.showProductCard(ShowProductCardCarouselEvent(Products(sortedProducts.toMutableList()), productId, ltk_list, 0, false))
                }
            }
        }

        // With no products given, Products is built from productIds. Otherwise it is built from
        // the given list. Either way doLaunch is its callback.
        if(products.isEmpty()) {
            Products(productIds = productIds) { doLaunch(it) }
            return
        }
        Products(products = products.toMutableList()) { doLaunch(it) }
    }

    fun showPost(postId: String, selectedProductId: String = "") {
        // The result holder is created outside the coroutine and filled in only after the post and
        // profile are fetched.
        val publisher = LtkWithPublisher()

        CoroutineScope.mainScope.launch {
            val jsonString = common.api.Ltk().fetchLtksById(listOf(postId), IsFeatureFlag.useNetworkCache())
            try {
                // Nothing is posted if the post is blocked or missing, or if no profile is found,
                // unlike showCreator, which falls back to an empty profile.
                val post = filterBlocked(format.decodeFromString(PostsV3Response.serializer(), jsonString)).posts?.firstOrNull() ?: return@launch
                val ltk = post.toLegacyLtk()
                val newProfile = models.Profile().fetchProfile("", ltk.publisherId.toString(), MemoryCacheType.GENERAL, false, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()) ?: return@launch
                // Follows are fetched first so following() can find the viewer's follow of this
                // profile.
                newProfile.follows.fetchFollows(IsFeatureFlag.useNetworkCache())
                val follower = newProfile.following(newProfile.id.toString())
                publisher.publisher = Publisher(ProfileLegacy.fromNewProfile(newProfile))
                follower?.let { publisher.publisher?.apply {
                    this.follower = Follower().fromNewFollow(follower).apply {
                        this.profileId = follower.id
                    }
                } }
                publisher.ltk = ltk ?: Ltk()
                // A blank selectedProductId posts the plain event. Otherwise the product id is
                // passed so that product can be selected.
                if(selectedProductId.isBlank()) {
                    MainBus.sBus.post(LtkSelectedEvent(publisher))
                } else {
                    MainBus.sBus.post(LtkSelectedEvent(
                        ltkWithPublisher = publisher,
                        selectedProductId = selectedProductId
                    ))
                }

            } catch (_: Exception) {}
        }
    }

    fun showGlobalSearchQuery(searchQuery: String, parameter: String) {
        CoroutineScope.mainScope.launch {
            // Searches always target posts, and the action's parameter is passed along unchanged.
            MainBus.sBus.post(SearchEvent(searchQuery, ISearchPillVM.SearchResultTargetType.POSTS, parameter))
        }
    }
}
