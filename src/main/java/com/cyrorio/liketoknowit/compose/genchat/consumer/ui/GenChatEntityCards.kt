/*
 * Renders gen-chat cards and carousels for creators, consumers, brands, posts and products from
 * ids. Each composable first reads the injected GenChatEntityCache for an initial value. Inside
 * produceState it loads on Dispatchers.IO only when the cache has nothing for those ids. Carousels
 * take their LazyListState from the cache's scrollStateFor, keyed by carousel kind and id list.
 * Creator cards own a CarouselPlayerCache that they release on dispose. Post thumbnails and
 * view-post buttons post an LtkSelectedEvent on MainBus, and the simple product card calls
 * ShopNow.onProductClick, each only when NetworkUtilities.isOnlineOrToast() returns true.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher
import repo.ProductRepo
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import models.brands.response.profiles.ConsumerProfile
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import java.util.Locale
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.produceState
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverRecommendedCreatorCard
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import common.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.items
import models.brands.response.brand.Brand
import org.koin.compose.currentKoinScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import androidx.compose.runtime.LaunchedEffect
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.graphics.Color
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import common.Repo
import kotlinx.coroutines.launch
import timber.log.Timber
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.compose.productItem.WishBookmarkBadge
import com.cyrorio.liketoknowit.compose.productItem.wishBookmarkBadgeDiameter
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import com.cyrorio.liketoknowit.compose.productItem.showAddToWishList
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteObserversAndDelegates
import common.extensions.KotlinExtensions.getStrippedLegacyId
import models.PostsV3Response

/**
 * Fetches all ids in one repository call with the cache feature flag off, then converts each Ktor
 * model with Product().fromKtor. Null data or a null products field yields an empty list, and the
 * order follows the response.
 */
private suspend fun fetchProductList(productRepo: ProductRepo, productIds: List<String>): List<Product> =
    productRepo
        .fetchProducts(productIds = productIds, useCacheFeatureFlag = false)
        .data
        ?.products
        ?.map { pt -> Product().fromKtor(pt) }
        .orEmpty()

private fun setFollowPublisher(
    profileRowState: MutableState<ProfileVM>,
    pub: Publisher?,
) {
    // The elvis return skips the assignment when pub is null, so a missing publisher never clears
    // the one the follow button already holds.
    profileRowState.value.followButtonVM.publisher.value = pub ?: return
}

/**
 * Requests a single id and converts only the first returned product. It returns null when data or
 * products is null or the list is empty.
 */
private suspend fun fetchFirstProduct(
    productRepo: ProductRepo,
    productId: String,
): Product? =
    productRepo
        .fetchProducts(productIds = listOf(productId), useCacheFeatureFlag = false)
        .data
        ?.products
        ?.firstOrNull()
        ?.let { Product().fromKtor(it) }

/**
 * Runs in a produceState scope whose value pairs a product with a stage number. Details load (not
 * forced) before the value is set, so the pair becomes (p, 2) only after getProductDetails
 * returns.
 */
private suspend fun ProduceStateScope<Pair<Product, Int?>?>.setProductWithDetails(
    p: Product,
) {
    p.getProductDetails(force = false)
    value = p to 2
}

/**
 * Loads details one product after another, each call suspending before the next starts. An empty
 * list does nothing.
 */
private suspend fun loadAllProductDetails(fetchedProducts: List<Product>) {
    for (p in fetchedProducts) {
        p.getProductDetails(force = false)
    }
}

/**
 * Reads sorted.value when the lazy content lambda runs, so the items follow the list held at that
 * moment. Item keys come from creatorKey and each item gets its position as creatorIndex.
 */
internal fun LazyListScope.genChatCreatorsCarouselItems(
    sorted: androidx.compose.runtime.State<List<CreatorWithPosts>>,
    mediaPlayerCache: CarouselPlayerCache,
    modalOpenCardKey: androidx.compose.runtime.State<Any?>,
) {
    itemsIndexed(
        sorted.value,
        key = { index, item -> creatorKey(index, item) },
    ) { index, item ->
        CreatorCarouselItem(
            creatorIndex = index,
            creatorWithPosts = item,
            mediaPlayerCache = mediaPlayerCache,
            modalOpenCardKey = modalOpenCardKey,
        )
    }
}

/**
 * Index 2 and profile id "abc" give "2_abc". Because the index is part of the key, the same
 * creator twice in the list still gets two distinct keys, and moving a creator changes its key.
 */
private fun creatorKey(index: Int, item: CreatorWithPosts): Any =
    "${index}_${item.publisher.profile.id}"

/**
 * Consumer profile card: avatar, display name and subtitle.
 */
@Composable
internal fun GenChatConsumerProfileCard(profile: ConsumerProfile) {
    // Falls back from a non-blank displayName to a non-blank name to userId, or "" when userId is
    // null. For example, displayName " " and name "Ann" give "Ann".
    val name =
        profile.displayName?.takeIf { it.isNotBlank() }
            ?: profile.name?.takeIf { it.isNotBlank() }
            ?: profile.userId.orEmpty()
    val shape = RoundedCornerShape(8.dp)
    val border =
        BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    val fill = MaterialTheme.colorScheme.surface
    Surface(
        modifier =
            Modifier
                .width(220.dp)
                .padding(horizontal = 0.dp, vertical = 4.dp),
        shape = shape,
        color = fill,
        border = border,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val ava = profile.avatarUrl
            // A null or blank avatar URL skips the Coil request and draws the local placeholder
            // directly. The Coil branch uses the same drawable for both the placeholder and the
            // error image.
            if (!ava.isNullOrBlank()) {
                AsyncImage(
                    model =
                        ImageRequest.Builder(LocalContext.current)
                            .data(ava)
                            .crossfade(true)
                            .placeholder(R.drawable.av)
                            .error(R.drawable.av)
                            .build(),
                    contentDescription =
                        stringResource(R.string.gen_chat_consumer_avatar_cd, name),
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.av),
                    contentDescription =
                        stringResource(R.string.gen_chat_consumer_avatar_cd, name),
                    modifier = Modifier.size(48.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            // weight(1f) gives the text column whatever width is left after the 48dp avatar and
            // the 10dp gap, so long names ellipsize after two lines instead of pushing the row
            // wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = name,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Text(
                    text = stringResource(R.string.gen_chat_consumer_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

private const val GENCHAT_PRODUCT_DETAILS_TRACE_TAG = "GenChatProductDetailsTrace"

/**
 * Maps [requestedIds] to [fetchedPublishers] in request order. An id matches a publisher's profile
 * id case-insensitively, or else a non-zero numeric account id. Ids without a match are skipped.
 */
internal fun resolvePublishersForRequestedProfileIds(
    requestedIds: List<String>,
    fetchedPublishers: List<Publisher>,
): List<Publisher> {
    // If either list is empty, the result is empty and no maps are built.
    if (requestedIds.isEmpty() || fetchedPublishers.isEmpty()) return emptyList()
    // Lowercasing with Locale.US keeps the keys the same whatever the device locale is. If two
    // publishers share a lowercased id, associateBy keeps the last one.
    val byLowerId = fetchedPublishers.associateBy { it.profile.id.lowercase(Locale.US) }
    // Publishers with accountId 0 are left out of this map, so a requested "0" can only match by
    // profile id. Duplicate account ids keep the last publisher.
    val byAccountId =
        fetchedPublishers
            .filter { it.profile.accountId != 0 }
            .associateBy { it.profile.accountId }
    val resolved = mutableListOf<Publisher>()
    for (raw in requestedIds) {
        // Trimming lets " ABC " match a profile id "abc". Non-numeric text makes toIntOrNull
        // return null, so such an id is tried only against profile ids.
        val t = raw.trim()
        // Requested ["Abc", "42", "x"] against publishers with id "abc" and accountId 42 gives
        // [publisher abc, publisher 42]. "x" is dropped. An id requested twice yields the same
        // publisher twice.
        val match =
            byLowerId[t.lowercase(Locale.US)]
                ?: t.toIntOrNull()?.let { byAccountId[it] }
        if (match != null) resolved.add(match)
    }
    return resolved
}

/**
 * Shows the creator's profile row through ProfileComposable, with the follow, menu and share
 * buttons all hidden.
 */
@Composable
internal fun GenChatCreatorProfileRow(
    publisher: LtkWithPublisher,
) {
    // An LTK without a publisher renders nothing.
    val creator = publisher.publisher ?: return
    // A blank profile id falls back to the LTK id. The key names the ProfileVM, serves as the
    // FollowButtonVM cache key, and decides when the remembered state is rebuilt.
    val followVmKey = creator.profile.id.ifBlank { publisher.ltk.id }
    val profileState = remember(followVmKey) {
        mutableStateOf(
            ProfileVM(
                id = followVmKey,
                followButtonVM = FollowButtonVM.create(
                    cacheKey = followVmKey,
                    isFollowButtonVisible = mutableStateOf(false),
                    isMenuButtonVisible = mutableStateOf(false),
                    isShareButtonVisible = mutableStateOf(false),
                    publisher = mutableStateOf(creator),
                ),
            ),
        )
    }
    // Keeps the remembered follow button pointed at the latest publisher.
    androidx.compose.runtime.LaunchedEffect(creator) {
        profileState.value.followButtonVM.publisher.value = creator
    }
    ProfileComposable(state = profileState)
}

// Loads a creator's posts for the given profile and shows the creator card, a spinner while
// loading, or nothing when the profile id is blank.
@Composable
fun GenChatCreatorCard(
    profileId: String,
) {
    val api = koinInject<Api>()
    val repository = koinInject<PublishersRepository>()
    val entityCache = koinInject<GenChatEntityCache>()
    val ctx = LocalContext.current
    // Wrapping the id in a remembered one-element list gives one stable key for cache lookups and
    // for the player cache. The list is rebuilt only when profileId changes.
    val creatorList = remember(profileId) { listOf(profileId) }
    // A new player cache is made for each creator list. The DisposableEffect below releases all of
    // its players when the id changes or the card leaves composition.
    val playerCache = remember(creatorList) { CarouselPlayerCache(ctx) }
    DisposableEffect(creatorList) {
        onDispose {
            playerCache.releaseAll()
        }
    }
    // This cache read runs on every recomposition, so a creator that is already cached appears at
    // once without a spinner.
    val existingCreator =
        entityCache.getCreatorWithPostsCarousel(creatorList)?.firstOrNull()
    val creatorCarousel =
        produceState(
            initialValue = existingCreator,
            key1 = profileId,
            key2 = api,
        ) {
            // A blank id sets the value to null, so the card draws nothing at all.
            if (profileId.isBlank()) {
                value = null
                return@produceState
            }
            // When the cache already has the carousel, the producer leaves value untouched and
            // relies on the value read from the cache before produceState.
            if (entityCache.getCreatorWithPostsCarousel(creatorList) != null) {
                return@produceState
            }
            // Loading runs on IO with the entity cache passed in. Its result, null included,
            // replaces the current value.
            value =
                withContext(Dispatchers.IO) {
                    loadCreatorWithPosts(
                        repository,
                        profileId,
                        api,
                        entityCache,
                        creatorList,
                    )
                }
        }.value
    if (creatorCarousel != null) {
        // The single creator is always shown at index 0, is always treated as visible, and is
        // tagged with the "gen-chat" section.
        DiscoverRecommendedCreatorCard(
            modifier = Modifier.padding(vertical = 4.dp),
            creatorWithPosts = creatorCarousel,
            index = 0,
            section = "gen-chat",
            isVisible = true,
            useFullWidth = false,
            testTagPrefix = "GenChatCreatorCard",
            footerBelowThumbnails = null,
            fromProfileTabDiscoverRecommendedCreators = false,
            playerCache = playerCache,
        )
        return
    }
    // The spinner appears only while the id is non-blank and nothing has loaded. A blank id leaves
    // the slot empty.
    if (profileId.isNotBlank()) {
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Shows creators for profileIds in a horizontal row. It loads them on IO only when the cache has
 * no carousel for the whole id list. While the list is empty and ids exist, a 280dp spinner holds
 * the space.
 */
@Composable
fun GenChatCreatorsCarousel(profileIds: List<String>) {
    val api = koinInject<Api>()
    val publishersRepository = koinInject<PublishersRepository>()
    val entityCache = koinInject<GenChatEntityCache>()
    val context = LocalContext.current
    // One player cache serves the whole id list. The effect below releases it when the list
    // changes or the carousel leaves composition.
    val carouselPlayerCache = remember(profileIds) { CarouselPlayerCache(context) }

    DisposableEffect(profileIds) {
        onDispose { carouselPlayerCache.releaseAll() }
    }

    val cachedList = entityCache.getCreatorWithPostsCarousel(profileIds) ?: emptyList()
    val creatorsState = produceState(
        initialValue = cachedList,
        key1 = profileIds,
        key2 = api,
    ) {
        // An empty id list sets an empty value, so neither the row nor the spinner is drawn.
        if (profileIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        // A cached carousel is already the initial value, so nothing needs loading.
        val cached = entityCache.getCreatorWithPostsCarousel(profileIds)
        if (cached != null) return@produceState
        // The loaded list, possibly empty, replaces the value, which switches the layout from
        // spinner to row.
        value = withContext(Dispatchers.IO) {
            loadCreatorsWithPosts(publishersRepository, profileIds, api, entityCache)
        }
    }

    if (creatorsState.value.isNotEmpty()) {
        // The LazyListState comes from the entity cache for this kind and id list instead of being
        // created here. It is remembered per profileIds.
        val creatorsScrollState = remember(profileIds) {
            entityCache.scrollStateFor(GenChatEntityCache.CarouselKind.Creators, profileIds)
        }
        // derivedStateOf turns scroll-driven layout info into a set of visible indices. Readers
        // recompose only when that set changes, not on every scroll offset.
        val visibleCreatorIndices = remember(creatorsScrollState) {
            derivedStateOf {
                creatorsScrollState.layoutInfo.visibleItemsInfo
                    .map { it.index }
                    .toSet()
            }
        }

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = creatorsScrollState,
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Passes the State itself rather than its value, together with this LazyListScope, so
            // the row content reads the current list.
            genChatCarouselRowContent(
                creators = creatorsState,
                carouselPlayerCache = carouselPlayerCache,
                visibleCreatorIndices = visibleCreatorIndices,
                items = this,
            )
        }
    } else if (profileIds.isNotEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}

// Loads a consumer profile from the entity cache and shows either the profile card
// or a progress indicator while loading.
@Composable
fun GenChatConsumerCard(consumerUserId: String) {
    val cache = koinInject<GenChatEntityCache>()
    // Keyed by consumerUserId. The initial value is whatever the cache holds for that id, which
    // may be null.
    val consumer by produceState(
        initialValue = cache.getConsumerProfile(consumerUserId),
        key1 = consumerUserId
    ) {
        // A blank id sets the value to null, and the card then draws nothing.
        if (consumerUserId.isBlank()) {
            value = null
            return@produceState
        }
        // A cached profile is already the initial value.
        if (cache.getConsumerProfile(consumerUserId) != null) return@produceState
        // Fetches on IO with the cache passed in. The result, null included, replaces the value.
        value = withContext(Dispatchers.IO) {
            fetchConsumerProfile(consumerUserId, cache)
        }
    }
    // A local copy allows a smart cast, since the delegated property cannot be cast directly.
    val profile = consumer
    // A profile with a null or blank userId counts as not loaded, so a non-blank id still shows
    // the 160dp spinner.
    if (profile != null && !profile.userId.isNullOrBlank()) {
        GenChatConsumerProfileCard(profile = profile)
    } else if (consumerUserId.isNotBlank()) {
        Box(
            modifier = Modifier.size(160.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Shows cached or loaded consumer profiles as a row of 220dp cards, with a 120dp spinner while ids
 * exist but no profiles have arrived.
 */
@Composable
fun GenChatConsumersCarousel(consumerUserIds: List<String>) {
    val scope = currentKoinScope()
    // The cache comes from the current Koin scope and is remembered per scope, so it is not looked
    // up again on each recomposition.
    val cache = remember(scope) { scope.get<GenChatEntityCache>() }
    // Null means the cache has no profiles for this id list. The produceState below then starts
    // from an empty list.
    val fromCache = cache.getConsumerProfiles(consumerUserIds)
    // Starts from cached profiles and only loads when the cache has none for these ids.
    val profiles by produceState(
        initialValue = fromCache ?: emptyList<ConsumerProfile>(),
        consumerUserIds,
    ) {
        if (consumerUserIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        if (cache.getConsumerProfiles(consumerUserIds) != null) return@produceState
        value = withContext(Dispatchers.IO) { loadConsumerProfiles(consumerUserIds, cache) }
    }
    when {
        profiles.isNotEmpty() -> {
            // The scroll state is taken from the cache for the Consumers kind and this id list,
            // and remembered per id list.
            val listState = remember(consumerUserIds) {
                cache.scrollStateFor(GenChatEntityCache.CarouselKind.Consumers, consumerUserIds)
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each item key is the profile's userId or, when that is null, the profile's
                // hashCode as a string.
                items(
                    count = profiles.size,
                    key = { idx -> profiles[idx].userId ?: profiles[idx].hashCode().toString() },
                ) { index -> GenChatConsumerProfileCard(profiles[index]) }
            }
        }
        // Reached only when the profile list is empty. Empty ids fall through both branches and
        // draw nothing.
        consumerUserIds.isNotEmpty() -> Box(
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Stacks the follow row, an 8dp gap and the post thumbnails. A null brand id passes "" and the
 * thumbnails return early for a blank id.
 */
@Composable
private fun GenChatBrandProfileCard(brand: Brand) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp, end = 16.dp, bottom = 4.dp),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GenChatBrandFollowRow(brand = brand)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatBrandPostThumbnails(brandId = brand.id.orEmpty())
    }
}

@Composable
private fun GenChatBrandFollowRow(brand: Brand) {
    // Uses the optimized logo when it is present and falls back to logoImageUrl.
    val logo = brand.optimizedLogoImage ?: brand.logoImageUrl
    val brandName = brand.brandName.orEmpty()
    val brandId = brand.id
    // The pill follow model is remembered per brand id and observes brand.followerFlow. Its size
    // is 100×30dp with a 15dp corner radius.
    val followViewModel = remember(brandId) {
        FollowInteractionRoundedVM(
            interactionType = FollowInteractionType.PILL,
            followingFlow = brand.followerFlow,
            width = 100.dp,
            height = 30.dp,
            rounded = 15.dp
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The handler is remembered per brand instance. It navigates only when the device check
        // passes and IsFeatureFlag.showBrandProfileAllElements() is true; otherwise the tap does
        // nothing.
        val onBrandClick = remember(brand) {
            {
                if (NetworkUtilities.isOnlineOrToast()) {
                    // Brand profile navigation is only available behind the feature flag.
                    if (IsFeatureFlag.showBrandProfileAllElements()) {
                        ScreenNavigation.showBrandProfileScreen(
                            state = BrandProfileVM(showThisBrandIdOnEntry = mutableStateOf(brand.id)),
                            brand = brand,
                            referringComponent = "gen-chat",
                            previousView = "gen-chat"
                        )
                    }
                }
            }
        }
        // weight(1f) lets the logo and name take the remaining width, so the follow pill keeps its
        // size and a long name ellipsizes.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp)
                .clickable(onClick = onBrandClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .border(
                        BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                        ),
                        CircleShape
                    )
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // Without a logo, the 48dp circle stays filled with surfaceVariant and shows no
                // image.
                if (!logo.isNullOrBlank()) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(
                                NetworkImageHelper.getSizedImageUrl(
                                    logo, 96
                                )
                            )
                            .crossfade(true)
                            .build(),
                        contentDescription = brandName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Text(
                text = brandName,
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The follow control sits at the row's end because of SpaceBetween.
        FollowInteractionComposable(followViewModel)
    }
}

@Composable
private fun GenChatBrandPostThumbnails(brandId: String) {
    // A blank id renders nothing and skips both injection and loading.
    if (brandId.isBlank()) return
    val ltksRepository: LtksRepository = koinInject()
    val entityCache: GenChatEntityCache = koinInject()
    // A non-null result, even an empty list, counts as cached and stops any fetch.
    val cached = entityCache.getBrandPostThumbs(brandId)
    val thumbs by produceState<List<LtkWithPublisher>>(
        initialValue = cached ?: emptyList(),
        key1 = brandId,
    ) {
        // Already cached: the initial value is the final one.
        if (entityCache.getBrandPostThumbs(brandId) != null) return@produceState
        // Fetches on IO with the cache passed in, and the result replaces the empty initial list.
        value = withContext(Dispatchers.IO) {
            fetchBrandPostThumbnails(brandId, ltksRepository, entityCache)
        }
    }
    // An empty list draws nothing, both while loading and after an empty result.
    if (thumbs.isEmpty()) return

    // Announce the first video URL of each post so the preloader can warm them.
    val preloadContext = LocalContext.current
    // Keyed on thumbs, so the URLs are announced again whenever the list changes.
    LaunchedEffect(thumbs) {
        // Takes only the first media object of type "video" in each post, and only when its CDN
        // URL is non-blank. Posts without one add nothing.
        val hlsUrls = thumbs.mapNotNull { thumb ->
            thumb.mediaObjects
                ?.firstOrNull { it.type == "video" }
                ?.mediaCdnUrl
                ?.takeIf { it.isNotBlank() }
        }
        LtkVideoPreloadManager.announceVisibleUrls(preloadContext, "genchat-brand-posts", hlsUrls)
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each thumbnail gets weight 1f. With 2 thumbnails, one spacer fills the third slot and
        // each card takes a third of the row. With 4, the padding count coerces to 0 and the row
        // splits into quarters.
        thumbs.forEach { thumb ->
            Box(modifier = Modifier.weight(1f)) {
                GenChatPostThumbnail(publisher = thumb)
            }
        }
        // Placeholder slots keep every card the same width in a partial row.
        repeat((GEN_CHAT_BRAND_POST_THUMB_COLUMNS - thumbs.size).coerceAtLeast(0)) {
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Column count used to pad a short row with empty weighted slots.
 */
private const val GEN_CHAT_BRAND_POST_THUMB_COLUMNS = 3

// Brand card: loads the brand from the entity cache, shows the brand profile
// when one is available, and otherwise shows a progress indicator while a
// non-blank brand id is still loading.
@Composable
fun GenChatBrandCard(brandId: String) {
    val cache = koinInject<GenChatEntityCache>()
    val brand = cache.getBrand(brandId)
    // Keyed by brandId and seeded from the cache. Unlike the carousels, there is no blank-id check
    // before fetching.
    val brandState = produceState<Brand?>(brand, brandId) {
        // Only fetch when the cache has no entry yet
        if (cache.getBrand(brandId) != null) return@produceState
        value = withContext(Dispatchers.IO) { fetchBrand(brandId, cache) }
    }
    val loaded = brandState.value
    // A brand whose id is null or blank counts as not loaded. A non-blank request then keeps the
    // 160dp spinner.
    if (loaded != null && !loaded.id.isNullOrBlank()) {
        GenChatBrandProfileCard(loaded)
    } else if (brandId.isNotBlank()) {
        Box(Modifier.size(160.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

// Loads the brands for the given ids and shows them as profile cards,
// or a spinner while they load.
@Composable
fun GenChatBrandsCarousel(brandIds: List<String>) {
    val cache = koinInject<GenChatEntityCache>()
    // A null result from the cache means no entry for this id list, so the produceState starts
    // from an empty list.
    val cached = cache.getBrands(brandIds) ?: emptyList()
    val brands by produceState(initialValue = cached, brandIds) {
        if (brandIds.isEmpty()) {
            value = emptyList()
            return@produceState
        }
        // Any non-null cached list, even an empty one, leaves the value as it is.
        if (cache.getBrands(brandIds) != null) return@produceState
        value = withContext(Dispatchers.IO) {
            fetchBrands(brandIds, cache)
        }
    }
    // An empty list shows the spinner only when ids were requested, then returns before the column
    // is built.
    if (brands.isEmpty()) {
        if (brandIds.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
        return
    }
    // All brand cards stacked vertically
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each brand gets a full card with its own follow row and thumbnail fetch.
        brands.forEach { brand ->
            GenChatBrandProfileCard(brand = brand)
        }
    }
}

/**
 * Post thumbnail card showing the LTK hero image.
 *
 * When the LTK has a video media id a 36dp play badge is overlaid at the center.
 * Tapping posts an [LtkSelectedEvent] for the LTK when the device is online.
 */
@Composable
internal fun GenChatPostThumbnail(
    publisher: LtkWithPublisher,
    modifier: Modifier = Modifier
) {
    val hasVideo = !publisher.ltk.videoMediaId.isNullOrBlank()
    // aspectRatio(0.8f) makes height equal width divided by 0.8; a 180dp width gives a 225dp
    // height. The clickable sits inside the clip, so the ripple follows the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.8f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.LightGray.copy(alpha = 0.2f))
            .clickable {
                if (NetworkUtilities.isOnlineOrToast()) {
                    // The flag is set on the event before posting, so receivers see it already
                    // applied.
                    MainBus.sBus.post(LtkSelectedEvent(publisher).apply { alwaysShowSingleLtk = true })
                }
            }
    ) {
        // The hero image is requested through getSizedImageUrl at size 360 and cropped to fill the
        // box.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(
                    NetworkImageHelper.getSizedImageUrl(
                        publisher.ltk.heroImage ?: "",
                        360
                    )
                )
                .crossfade(true)
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // The play badge depends only on a non-blank videoMediaId, not on the media objects.
        if (hasVideo) {
            Image(
                painter = painterResource(R.drawable.ic_large_video_play),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(36.dp)
            )
        }
    }
}

/**
 * "View Post" button that posts an [LtkSelectedEvent] for the LTK, focused on
 * [product] when one is given, if the device is online.
 */
@Composable
internal fun GenChatViewPostButton(
    publisher: LtkWithPublisher,
    modifier: Modifier = Modifier,
    product: com.cyrorio.liketoknowit.discover.model.Product? = null
) {
    LTKButton(
        text = stringResource(R.string.view_post),
        onClick = {
            if (NetworkUtilities.isOnlineOrToast()) {
                // The two-argument constructor carries the product so the opened post can focus on
                // it. Without a product, the event names only the post.
                val event = if (product != null) LtkSelectedEvent(publisher, product)
                            else LtkSelectedEvent(publisher)
                event.alwaysShowSingleLtk = true
                MainBus.sBus.post(event)
            }
        },
        modifier = modifier.fillMaxWidth(),
        style = LTKButtonStyle.Secondary,
        size = LTKButtonSize.Medium,
        shape = LTKButtonShape.Pill
    )
}

/**
 * Shows one post as a 180dp-wide column: thumbnail, creator row and view-post button. A 180dp
 * spinner shows while no post is available.
 */
@Composable
fun GenChatPostCard(postId: String) {
    val repository: LtksRepository = koinInject()
    val cache: GenChatEntityCache = koinInject()
    val cachedPost = cache.getPost(postId)

    // Keyed by postId. On a cache hit the producer sets the value from the cache again; otherwise
    // it fetches on IO.
    val postState by produceState<LtkWithPublisher?>(
        initialValue = cachedPost,
        key1 = postId,
        producer = {
            // Only fetch when the post isn't cached yet
            if (cache.getPost(postId) == null) {
                val loaded = withContext(Dispatchers.IO) { fetchGenChatPostCardLtk(repository, postId, cache) }
                value = loaded
            } else {
                value = cache.getPost(postId)
            }
        }
    )

    // A null post, including a fetch that returns null, shows the spinner.
    if (postState == null) {
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        return
    }

    Column(
        modifier = Modifier
            .width(180.dp)
            .padding(vertical = 4.dp)
    ) {
        // postState is a delegated property, so it cannot be smart-cast. The early return above
        // guarantees it is non-null here.
        GenChatPostThumbnail(postState!!)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatCreatorProfileRow(postState!!)
        Spacer(modifier = Modifier.height(8.dp))
        GenChatViewPostButton(postState!!)
    }
}

/**
 * Shows the posts for the given ids in a horizontal row, loading them when they are not
 * cached yet. A progress indicator is shown while the list is empty.
 */
@Composable
fun GenChatPostsCarousel(postIds: List<String>) {
    val repository = koinInject<LtksRepository>()
    val cache = koinInject<GenChatEntityCache>()
    // Keyed by the id list and seeded with the cached posts, or an empty list when there are none.
    val ltksState by produceState(
        initialValue = cache.getPosts(postIds) ?: emptyList(),
        postIds
    ) {
        // Already cached posts are used as the initial value, nothing to load.
        if (cache.getPosts(postIds) != null) return@produceState
        value = withContext(Dispatchers.IO) {
            ltksStateLoader(repository, postIds, cache)
        }
    }

    // Each thumbnail is fixed at 180×200dp, and the scroll state is taken from the cache for the
    // Posts kind.
    if (ltksState.isNotEmpty()) {
        val carouselState = remember(postIds) {
            cache.scrollStateFor(GenChatEntityCache.CarouselKind.Posts, postIds)
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = carouselState,
            contentPadding = PaddingValues(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            itemsIndexed(ltksState) { _, ltk ->
                GenChatPostThumbnail(publisher = ltk, modifier = Modifier.width(180.dp).height(200.dp))
            }
        }
    } else {
        // The spinner shows whenever the list is empty, including after the loader returns an
        // empty list.
        Box(
            modifier = Modifier.fillMaxWidth().height(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Fetches posts by id and stores each one in the cache under its LTK id, with its publisher, when
 * present, under the profile id. It returns the values in the map's iteration order. Any Exception
 * yields an empty list.
 */
private suspend fun ltksStateLoader(
    repository: LtksRepository,
    postIds: List<String>,
    cache: GenChatEntityCache
): List<LtkWithPublisher> {
    return try {
        fetchLtksById(repository, postIds).values.toList().onEach { ltk ->
            cache.putPost(ltk.ltk.id, ltk)
            ltk.publisher?.let { cache.putPublisher(it.profile.id, it) }
        }
    } catch (e: Exception) {
        emptyList()
    }
}

// Product card that looks up a product and its LTK data, caches them, and shows a
// loading indicator while the product is pending.
@Composable
fun GenChatProductCard(productId: String) {
    val scope = currentKoinScope()
    val repo = remember(scope) { scope.get<Repo>() }
    val productRepo = repo.productRepo
    val ltksRepository = remember(scope) { scope.get<LtksRepository>() }
    val entityCache = remember(scope) { scope.get<GenChatEntityCache>() }
    val cached = entityCache.getProduct(productId)
    // The second element of the pair tracks the stage. A cached product starts at (product, 2) and
    // anything else at (null, 0). Only first is read below.
    val productState = produceState(cached?.product?.let { it to 2 } ?: (null to 0), productId) {
        // On a cache hit the producer does nothing, so the cached stage-2 pair stays.
        if (entityCache.getProduct(productId) != null) return@produceState
        val product = withContext(Dispatchers.IO) { fetchFirstProduct(productRepo, productId) }
        // Saved state is hydrated before the value is set, so the first frame with the product
        // already reflects it.
        if (product != null) entityCache.hydrateProductSavedState(listOf(product))
        // Stage 1 means fetched but details not yet loaded. A null product gives (null, 1) and the
        // spinner stays.
        value = product to 1
        Timber.tag("GenChatProductDetailsTrace").d(
            "GenChatProductCard productId=%s ltkId=%s productDetailsId=%s hasDetails=%s",
            productId,
            product?.ltkId,
            product?.productDetailsId,
            product?.hasDetails()
        )
        if (product != null) {
            // This is a child of the produceState coroutine, so a change of productId cancels it
            // with the producer.
            launch(Dispatchers.IO) {
                // The value is set only after details load, so the card never shows the product
                // without them.
                product.getProductDetails(force = false)
                this@produceState.value = product to 2
            }
        }
    }.value.first
    if (productState != null) {
        val ltkId = productState.ltkId
        // Keyed by the product's ltkId and seeded from the cached snapshot's LTK. A null ltkId
        // sets null, and the card is then drawn without publisher data.
        val ltkState = produceState(cached?.ltkWithPublisher, ltkId) {
            if (ltkId == null) {
                value = null
                return@produceState
            }
            // Checks the snapshot read in the composition that started this producer, not a fresh
            // cache lookup.
            if (cached?.ltkWithPublisher != null) return@produceState
            value = withContext(Dispatchers.IO) { fetchGenChatProductCardLtk(ltksRepository, ltkId) }
        }

        // Runs on every change of product or LTK but writes only while the cache has no entry. The
        // first pair seen is stored, and a later LTK arrival does not overwrite it.
        LaunchedEffect(productState, ltkState.value) {
            if (entityCache.getProduct(productId) == null) {
                entityCache.putProduct(
                    productId,
                    GenChatEntityCache.ProductSnapshot(
                        product = productState,
                        ltkWithPublisher = ltkState.value
                    )
                )
            }
        }

        // Resolves to the overload with a default null payload, so a tap opens the publisher's
        // products, or just this one.
        GenChatProductCardLayout(productState, ltkState.value)
    } else {
        Box(
            modifier = Modifier.size(180.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}

// Product carousel for a list of product ids: starts from the cached snapshot when there is one,
// otherwise loads the products, their details and their LTKs in the background.
@Composable
fun GenChatProductsCarousel(productIds: List<String>) {
    val scope = currentKoinScope()
    val repo: Repo = remember(scope) { scope.get<Repo>() }
    val productRepo = repo.productRepo
    val ltksRepo = remember(scope) { scope.get<LtksRepository>() }
    val cache = remember(scope) { scope.get<GenChatEntityCache>() }
    // A cached snapshot supplies both the products and the LTK map. Otherwise both start empty.
    val initial = cache.getProductsSnapshot(productIds)?.let { it.products to it.ltkById } ?: (emptyList<Product>() to emptyMap<String, LtkWithPublisher>())
    val (products, ltkById) = produceState(initial, productIds) {
        if (productIds.isEmpty()) {
            value = emptyList<Product>() to emptyMap<String, LtkWithPublisher>()
            return@produceState
        }
        // A cached snapshot is shown directly, so nothing is fetched again.
        val snapshot = cache.getProductsSnapshot(productIds)
        // On a cache hit the snapshot is set explicitly as the value, as well as serving as the
        // initial value.
        if (snapshot != null) {
            value = snapshot.products to snapshot.ltkById
            return@produceState
        }
        val fetched = withContext(Dispatchers.IO) {
            fetchProductList(productRepo, productIds)
        }
        // Saved state is hydrated before the first publish, so product cards appear with it
        // already applied.
        cache.hydrateProductSavedState(fetched)
        // Products are shown first with an empty LTK map. Cards can render before LTKs arrive,
        // using fake LTKs until then.
        value = fetched to emptyMap<String, LtkWithPublisher>()

        // Details load in a parallel job while the LTKs are fetched below.
        val detailsJob = launch(Dispatchers.IO) {
            loadAllProductDetails(fetched)
        }

        // Null, blank and repeated ids are dropped; product ltkIds "a", "", "a", "b" give ["a",
        // "b"].
        val ltkIds = fetched.mapNotNull { it.ltkId }.filter { id -> id.isNotBlank() }.distinct()
        Timber.tag("GenChatProductDetailsTrace")
            .d(
                "GenChatProductsCarousel inputIds=%d fetchedProducts=%d fetchedWithDetailsId=%d ltkIds=%d",
                productIds.size,
                fetched.size,
                fetched.count { p -> !p.productDetailsId.isNullOrBlank() },
                ltkIds.size,
            )
        val map = if (ltkIds.isEmpty()) {
            emptyMap<String, LtkWithPublisher>()
        } else {
            withContext(Dispatchers.IO) {
                fetchLtksById(ltksRepo, ltkIds)
            }
        }
        // Joining here means the final value and the cached snapshot are written only after every
        // product's details have been loaded.
        detailsJob.join()
        value = fetched to map
        // Stored under the requested id list, so the next composition with the same ids skips all
        // loading.
        cache.putProductsSnapshot(
            productIds,
            GenChatEntityCache.ProductsSnapshot(
                products = fetched,
                ltkById = map,
            ),
        )
    }.value
    if (products.isNotEmpty()) {
        // Each product is paired with its LTK by ltkId. A missing id or lookup miss gets a fake
        // LtkWithPublisher, so every product yields one entry.
        val allProducts = products.map { product ->
            val ltkWithPublisher = product.ltkId?.let { ltkById[it] }
                ?: LtkWithPublisher.createFakeLtkWithPublisher()
            LtkWithProduct(ltkWithPublisher = ltkWithPublisher, product = product)
        }
        val carouselPayload = GenChatCarouselOpenPayload(
            products = products,
            allProducts = allProducts,
        )

        val carouselListState = remember(productIds) {
            cache.scrollStateFor(GenChatEntityCache.CarouselKind.Products, productIds)
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            state = carouselListState,
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Product "p1" with LTK "l9" gives the key "p1|l9". Blank or null ids are replaced by
            // fixed marker text so the key is always built.
            items(
                items = carouselPayload.allProducts,
                key = { item ->
                    val productId = item.product?.id?.takeIf { it.isNotBlank() } ?: "__null_product__"
                    val ltkId = item.ltk.ltk.id?.takeIf { it.isNotBlank() } ?: "__null_ltk__"
                    "$productId|$ltkId"
                },
            ) { item ->
                var selectedProduct by remember { mutableStateOf<LtkWithProduct?>(null) }
                // Each item owns its selection state. The modal shows while selectedProduct is
                // non-null and clears it on dismiss. A details click selects the given item and
                // logs its ids.
                SelectedProductModal(
                    item = selectedProduct,
                    onDismiss = {selectedProduct = null},
                    onDetailsClicked = { item ->
                        selectedProduct = item
                        Timber
                            .tag("GenChatCarouselFlow")
                            .d(
                                "products_carousel_item_tap productId=%s productSource=%s ltkId=%s ltkSource=%s",
                                item.product?.id,
                                "null",
                                item.ltk.ltk.id,
                                "null",
                            )
                    }
                )
                // item.product is non-null here because every entry was built from the products
                // list above.
                ProductCard(
                    product = item.product!!,
                    cardWidth = 140.dp,
                    imageHeight = 160.dp,
                    onClick = {
                        selectedProduct = item
                    },
                )
            }
        }
    } else {
        // Placeholder shown while the product list is empty.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Adds one card per product. The LTK is looked up by the normalized product id, then by the
 * normalized details name. When both miss, a fake LTK holding only this product is used, so
 * without a payload the shop list holds just that product.
 */
fun LazyListScope.genChatProductsCarouselItems(
    productCardsCarousel: List<Product>,
    carouselPayload: GenChatCarouselOpenPayload?,
    carouselLtkLookup: Map<String, LtkWithPublisher>?
) {
    itemsIndexed(productCardsCarousel) { _, product ->
        val matchedLtk =
            carouselLtkLookup?.get(genChatNormalizeProductLookupKey(product.id))
                ?: carouselLtkLookup?.get(genChatNormalizeProductLookupKey(product.productDetails?.name))
        val pub = matchedLtk ?: LtkWithPublisher.createFakeLtkWithPublisher().apply { products = listOf(product) }
        GenChatProductCardInner(product = product, ltkWithPublisher = pub, chatOpenPayload = carouselPayload)
    }
}

/**
 * Carousel cards pass a [GenChatCarouselOpenPayload] so the click opens its full product list and ltks;
 * without a payload the publisher's products (or just [product]) are used.
 */
@Composable
fun GenChatProductCardInner(
    product: Product,
    ltkWithPublisher: LtkWithPublisher?,
    chatOpenPayload: GenChatCarouselOpenPayload? = null
) {
    GenChatProductCardLayout(product = product, ltkWithPublisher = ltkWithPublisher, chatOpenPayload = chatOpenPayload)
}

@Composable
private fun GenChatProductCardLayout(
    product: Product,
    ltkWithPublisher: LtkWithPublisher?,
    chatOpenPayload: GenChatCarouselOpenPayload? = null
) {
    // Remembered per LTK, payload and product, so the lambda is rebuilt only when one of them
    // changes.
    val onCardClick =
        remember(ltkWithPublisher, chatOpenPayload, product) {
            {
                if (NetworkUtilities.isOnlineOrToast()) {
                    val pub = ltkWithPublisher ?: LtkWithPublisher.createFakeLtkWithPublisher()
                    val shopProducts: Products =
                        when {
                            // Payload products win when non-empty. Otherwise the publisher's
                            // products are used, or a list with only this product when those are
                            // null.
                            chatOpenPayload != null && chatOpenPayload.products.isNotEmpty() -> {
                                Products(chatOpenPayload.products.toMutableList())
                            }
                            else -> {
                                Products(pub.products?.toMutableList() ?: mutableListOf(product))
                            }
                        }
                    val ltksForShop: List<LtkWithProduct> =
                        when {
                            // The LTK pairs follow the same order of preference: the payload's
                            // non-empty list, then one pair per publisher product, then a single
                            // pair with this product.
                            chatOpenPayload != null && chatOpenPayload.ltksWithProduct.isNotEmpty() -> {
                                chatOpenPayload.ltksWithProduct
                            }
                            else -> {
                                pub.products?.map { LtkWithProduct(pub, it) }
                                    ?: listOf(LtkWithProduct(pub, product))
                            }
                        }
                    ShopNow.onProductClick(
                        products = shopProducts,
                        product = product,
                        productId = product.id,
                        ltksWithProduct = ltksForShop,
                        currentProductsLine = null,
                        ltkWithPublisher = pub
                    )
                }
            }
        }
    Surface(
        modifier = Modifier
            .width(160.dp)
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
    ) {
        Column(
            modifier = Modifier
                .clickable(onClick = onCardClick)
                .padding(0.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Falls back to the LTK hero image when the product has no imageUrl.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(product.imageUrl ?: ltkWithPublisher?.ltk?.heroImage)
                    .crossfade(true)
                    .build(),
                contentDescription = product.productDetails?.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .padding(0.dp),
                contentScale = ContentScale.Crop
            )
            // A null or blank name shows an empty line, which keeps the card height fixed.
            Text(
                text = product.productDetails?.name?.takeIf { it.isNotBlank() } ?: "",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontSize = 12.sp,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Product card: large image with wish badge, bold title, price, publisher row and view-post button.
 */
@Composable
private fun GenChatProductCardLayout(
    product: Product,
    ltk: LtkWithPublisher?,
    onTap: () -> Unit, // Called when the image or the title area is tapped.
) {
    val productDetails = product.productDetails
    // The title falls back from the details name to the retailer display name, then to "".
    val displayName = productDetails?.name ?: product.retailerDisplayName ?: ""
    // A price of 12.5 becomes "$12.50". Locale.US keeps "." as the decimal separator. A missing
    // price leaves the line empty.
    val priceStr =
        productDetails?.price?.let { "$" + String.format(java.util.Locale.US, "%.2f", it) } ?: ""
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Large image with wish badge overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onTap),
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(product.effectiveDisplayImageUrl())
                    .crossfade(true)
                    .build(),
                contentDescription = productDetails?.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // A tap on the badge only logs an analytics event with the SAVE action and the product
            // id.
            val onWishClick: () -> Unit = {
                AnalyticsUtility.logConsumerAppEvent(
                    EventName.GEN_CHAT_ACTION_MORE_PRODUCT_ADD,
                    mapOf(
                        EventProperties.ACTION_VALUE to ActionType.SAVE.value,
                        EventProperties.PRODUCT_ID to product.id,
                    ),
                )
            }
            // A long press logs a BOOKMARK action and then runs the save handler only when the
            // product is not wished for yet.
            WishBookmarkBadge(
                diameter = wishBookmarkBadgeDiameter(160.dp),
                isSaved = product.isWishedFor,
                onClick = onWishClick,
                modifier = Modifier.align(Alignment.BottomEnd),
                onLongClick = {
                    AnalyticsUtility.logConsumerAppEvent(
                        EventName.GEN_CHAT_ACTION_MORE_PRODUCT_ADD,
                        mapOf(EventProperties.ACTION_VALUE to ActionType.BOOKMARK.value),
                    )
                    if (!product.isWishedFor) onWishClick()
                },
                onLongClickLabel = stringResource(R.string.add_to_list_long_press_label),
            )
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Column(
                modifier = Modifier.clickable(onClick = onTap),
            ) {
                Text(
                    text = displayName,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = priceStr,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(8.dp))
            if (ltk?.publisher != null) {
                // A blank publisher profile id falls back to the LTK id, which keys both the
                // remembered view model and the follow cache.
                val publisherId = ltk.publisher!!.profile.id.ifBlank { ltk.ltk.id }
                val profileVM = remember(publisherId) {
                    mutableStateOf(
                        ProfileVM(
                            id = publisherId,
                            avatarDiameter = 20.dp,
                            isTitleBold = true,
                            titleFontSize = 11.sp,
                            followButtonVM = FollowButtonVM.create(
                                cacheKey = publisherId,
                                isFollowButtonVisible = mutableStateOf(false),
                                isMenuButtonVisible = mutableStateOf(false),
                                isShareButtonVisible = mutableStateOf(false),
                                followPublisherLEGACYDelegate = null,
                                publisher = mutableStateOf(ltk.publisher!!),
                            ),
                            marginStart = 0.dp,
                            marginEnd = 0.dp,
                            height = 28.dp,
                        )
                    )
                }
                // Points the remembered follow button at the latest publisher whenever the LTK's
                // publisher changes.
                LaunchedEffect(ltk.publisher) {
                    profileVM.value.followButtonVM.publisher.value = ltk.publisher!!
                }
                ProfileComposable(profileVM)
            }
            Spacer(Modifier.height(12.dp))
            // The view-post button is shown whenever an LTK exists, even one without a publisher,
            // and focuses on this product.
            if (ltk != null) {
                GenChatViewPostButton(ltk, product = product)
            }
        }
    }
}

internal fun Product.genChatProductCardLayoutFavorite() {
    // Marks the product as a favorite through the optimistic path in
    // FavoriteObserversAndDelegates.
    FavoriteObserversAndDelegates.favoriteProductOptimistic(this)
}

internal fun Product.genChatProductCardLayoutWishList(
    addToWishListApiCall: () -> Unit,
) {
    // Passes the wish check as the block to showAddToWishList, so the API call depends on that
    // check.
    showAddToWishList(this) {
        genChatProductCardLayoutWishCheck(addToWishListApiCall)
    }
}

internal fun Product.genChatProductCardLayoutWishCheck(
    addToWishListApiCall: () -> Unit,
) {
    // A product already wished for is left alone, so the API call runs only for products not yet
    // saved.
    if (!isWishedFor()) {
        addToWishListApiCall()
    }
}

/**
 * Enriches products with missing productDetailsId by matching productReferenceId
 * to the productReferences of a postsV3 response using stripped legacy IDs.
 * Returns the number of products that were updated.
 */
internal fun enrichProductDetailsIds(
    v3Response: PostsV3Response,
    products: List<Product>,
): Int {
    // No products or no productReferences returns 0 and changes nothing.
    if (products.isNullOrEmpty()) return 0
    val refs = v3Response.productReferences ?: return 0
    // References are matched by their stripped legacy id and need a non-blank detail id. If two
    // references strip to the same id, toMap keeps the last one.
    val mapping = refs.mapNotNull { ref ->
        val refId = ref.id.getStrippedLegacyId()
        val detailsId = ref.productDetailId?.takeIf { it.isNotBlank() }
        if (refId.isNotBlank() && detailsId != null) refId to detailsId else null
    }.toMap()
    var enriched = 0
    for (product in products) {
        // Only products without a productDetailsId are touched, so existing ids are never
        // overwritten.
        if (product.productDetailsId.isNullOrBlank()) {
            // Example: a product whose reference id strips to the same value as a reference with
            // detail id "d7" gets "d7", and the count goes up by one.
            val refId = product.productReferenceId.getStrippedLegacyId()
            val detailsId = mapping[refId]
            if (!detailsId.isNullOrBlank()) {
                product.productDetailsId = detailsId
                enriched++
            }
        }
    }
    return enriched
}

/**
 * Releases every player in the cache when the effect leaves composition or its keys change.
 */
internal fun DisposableEffectScope.genChatCreatorCardEffect(cache: CarouselPlayerCache): DisposableEffectResult =
    onDispose { cache.releaseAll() }

/**
 * Same disposal as the single-card effect: all players in the cache are released.
 */
internal fun DisposableEffectScope.genChatCreatorsCarouselEffect(cache: CarouselPlayerCache): DisposableEffectResult =
    onDispose { cache.releaseAll() }

/**
 * Returns the current set of visible creator indices and reads the State during the call.
 */
internal fun GenChatCreatorsCarouselSelection(state: State<Set<Int>>): Set<Int> = state.value
