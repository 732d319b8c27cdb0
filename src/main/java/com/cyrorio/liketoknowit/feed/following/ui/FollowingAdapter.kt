/*
 * Drives the following feed's RecyclerView, stacking fixed rows above a post list and a tail of
 * recommended publishers: an optional banner, an optional country influencer carousel, the
 * influencer carousel, an optional recently-shopped header and carousel, then two rows per post,
 * first the post and then its products. getItemViewType, getItemCount and the position-to-data
 * lookups all recompute the same offsets from havePromotion, countryInfluencer and whether
 * recentlyShoppedLtks is empty, so a change to one slot rule must be mirrored in all of them. Data
 * arrives through the update* methods, which mutate the shared lists and then notify. Bound
 * holders are kept in maps so later wish, like and follow events can reach them directly.
 */
package com.cyrorio.liketoknowit.feed.following.ui

import android.content.Context
import android.os.SystemClock
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.CountryListItemInfluencerCarouselBinding
import com.cyrorio.liketoknowit.databinding.ListItemInfluencerCarouselBinding
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.FollowingAdapterDelegate
import com.cyrorio.liketoknowit.feed.following.ui.viewholders.FollowingFooterViewHolder
import com.cyrorio.liketoknowit.feed.following.ui.viewholders.FollowingHeaderViewHolder
import com.cyrorio.liketoknowit.feed.following.ui.viewholders.FollowingProductsViewHolder
import com.cyrorio.liketoknowit.feed.following.ui.viewholders.FollowingRecentlyShoppedHeaderViewHolder
import com.cyrorio.liketoknowit.influencercarousel.InfluencerCarouselViewHolder
import com.cyrorio.liketoknowit.influencercarousel.country.CountryInfluencerCarouselViewHolder
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.patcher.BannerAdViewHolder
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.publishers.RecommendedPublisherViewHolder
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.ViewPoolDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.Locale

class FollowingAdapter(
    private val ourLifeCycleDelegate: LifeCycleDelegate,
    private val ourtWishForProductDelegate: WishForProductDelegate,
    likeLtkDelegate: LikeLtkDelegate,
    private val ourFollowPublisherDelegate: FollowPublisherDelegate,
    videoComponentDelegate: VideoComponentDelegate?,
    context: Context,
    requestManager: RequestManager,
    stopLoadingDelegate: StopLoadingDelegate,
    private val scrollToTopForInfluencerCarousel: () -> Unit
) : LtksAdapter(likeLtkDelegate, ourFollowPublisherDelegate, ourLifeCycleDelegate, videoComponentDelegate, context, requestManager, stopLoadingDelegate),
        FollowingAdapterDelegate, ViewPoolDelegate {

    /**
     * Set in onCreateViewHolder and read by the follow callbacks, which rebind the carousel in
     * place; only the most recently created holder is kept.
     */
    private var countryInfluencerCarouselViewHolder: CountryInfluencerCarouselViewHolder? = null
    private var influencerCarouselViewHolder: InfluencerCarouselViewHolder? = null
    /**
     * Assigned on each bind of the recently-shopped row; never read back in this class.
     */
    private var recentlyShoppedProductsViewHolder: FollowingProductsViewHolder? = null

    /**
     * Ids of every followed profile, in arrival order; publishers holds the subset already loaded,
     * taken from the front of this array.
     */
    private var profileIds = arrayOf<String>()
    /**
     * Newest first; a non-empty list adds two rows, a header and a carousel, right after the
     * influencer carousel.
     */
    private val recentlyShoppedLtks: MutableList<LtkWithProduct> = ArrayList()
    private val publishers = ArrayList<Publisher>()
    /**
     * Keyed by profile id; a null value means that publisher's posts have not arrived yet.
     */
    private val publisherLtksMap: MutableMap<String, List<LtkWithPublisher>?> = LinkedHashMap()
    /**
     * Lets updateLikes find the row showing a recommended publisher's posts, keyed by profile id.
     */
    private val ourViewHolders: MutableMap<String, RecommendedPublisherViewHolder> = LinkedHashMap()
    /**
     * Product id to the holder currently showing it, so wish and unwish events reach the right
     * row.
     */
    private val feedProductsViewHolders: MutableMap<String, FollowingProductsViewHolder> = LinkedHashMap()
    /**
     * Null means not fetched yet, an empty list means a fetch is claimed or running; see
     * shouldFetchLtksForRecommendedPublisher.
     */
    internal val recommendedPublisherLtksMap: HashMap<String, List<LtkWithPublisher>?> = HashMap()
    /**
     * Horizontal scroll offset of each recommended-publisher row, keyed by adapter position, saved
     * on recycle and restored on bind.
     */
    private val scrollPositionArray = SparseIntArray()
    /**
     * One shared pool, so nested lists in different rows can reuse each other's item views.
     */
    override val viewPool: RecyclerView.RecycledViewPool by lazy { RecyclerView.RecycledViewPool() }

    // 1 when the country influencer carousel is shown for the device's country, otherwise 0
    private val countryInfluencer by lazy {
        // Only the first locale of the current configuration is consulted.
        val country = context.resources?.configuration?.let { config ->
            ConfigurationCompat.getLocales(config).get(0)?.country
        }
        // Because the value is lazy, the locale and the feature flag are read once; later changes
        // do not move the row layout.
        if (!country.isNullOrEmpty() && showCountryCarousel(country)) 1 else 0
    }

    companion object {
        private const val FEED_HEADER_VIEW_TYPE = 5
        private const val LTK_PRODUCTS_VIEW_TYPE = 6
        private const val RECOMMENDED_PUBLISHERS_VIEW_TYPE = 4
        private const val RECENTLY_SHOPPED_PRODUCTS_VIEW_TYPE = 7
        private const val RECENTLY_SHOPPED_PRODUCTS_HEADER_VIEW_TYPE = 8
        private const val INFLUENCER_CAROUSEL_VIEW_TYPE = 9
        /**
         * Public, unlike the other types, and passed into the country carousel holder at creation.
         */
        const val COUNTRY_INFLUENCER_CAROUSEL_VIEW_TYPE = 10
    }

    /**
     * Destructures FollowCounts. Only the first follow triggers it: (0, 3) logs and scrolls to the
     * top, while (2, 3) or (1, 0) do nothing.
     */
    private val scrollToTopIfNeeded: (FollowCounts) -> Unit = { (oldFollowCount, newFollowCount) ->
        if (oldFollowCount == 0 && newFollowCount > 0) {
            AmplitudeTrackingManager.logEvent("home/influencer-following/load")
            scrollToTopForInfluencerCarousel()
        }
    }

    init {
        // Runs once at construction with the "Feed" key; havePromotion, read by every layout
        // method below, comes from the base class.
        getPromotion("Feed", context)
    }

    fun getPromotionObject(): PromotionObject? {
        return getLtksPromotionObject()
    }

    // Returns the next portion (up to 20) of profile ids that have not been loaded as publishers yet
    internal fun getNextPortionOfProfileIds(): Array<String> {
        val offset = publishers.size
        // The end index is capped at 20 past the loaded count. With 45 ids and 20 publishers the
        // count is 40 - 20 = 20 (ids 20 to 39); with 45 ids and 40 publishers it is 45 - 40 = 5;
        // once all are loaded it is 0 and an empty array is returned.
        val count = (if (profileIds.size > publishers.size + 20) publishers.size + 20 else profileIds.size) - offset
        // Filled with placeholders and then overwritten slot by slot in the loop below.
        val portion = Array(count) { "" }
        for (index in 0 until count) {
            portion[index] = profileIds[index + offset]
        }
        return portion
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            // Each case inflates through a fresh Creator; view types not handled here, including
            // the post rows, fall through to the base adapter.
            RECOMMENDED_PUBLISHERS_VIEW_TYPE -> {
                createRecommendedPublisherViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            FEED_HEADER_VIEW_TYPE -> {
                createFeedHeaderViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            LTK_PRODUCTS_VIEW_TYPE -> {
                createFeedProductsViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            BANNER_AD_VIEW_TYPE -> {
                createBannerAdViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            // Same holder class as the post products row; the two differ only in how
            // bindViewHolder configures them.
            RECENTLY_SHOPPED_PRODUCTS_VIEW_TYPE -> {
                createFeedProductsViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            RECENTLY_SHOPPED_PRODUCTS_HEADER_VIEW_TYPE -> {
                createFeedRecentlyShoppedHeaderViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
            }
            COUNTRY_INFLUENCER_CAROUSEL_VIEW_TYPE -> {
                CountryListItemInfluencerCarouselBinding.inflate(
                    LayoutInflater.from(parent.context), parent,
                    false
                ).let { binding ->
                    CountryInfluencerCarouselViewHolder(
                        binding,
                        COUNTRY_INFLUENCER_CAROUSEL_VIEW_TYPE
                    ).apply {
                        // Kept so onPublisherFollowed and onPublisherUnfollowed can refresh this
                        // carousel without a full data-set change.
                        countryInfluencerCarouselViewHolder = this
                    }
                }
            }
            INFLUENCER_CAROUSEL_VIEW_TYPE -> {
                ListItemInfluencerCarouselBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                    .let { binding ->
                        InfluencerCarouselViewHolder(
                            binding,
                            INFLUENCER_CAROUSEL_VIEW_TYPE
                        ).apply {
                            influencerCarouselViewHolder = this
                        }
                    }
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // The plain bind passes an empty payload list so both overloads share one path.
        bindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        bindViewHolder(holder, position, payloads)
    }

    /**
     * Branches on the type recomputed for the position, so the holder must have been created for
     * that same type; otherwise the casts below throw.
     */
    private fun bindViewHolder(holder: AbstractViewHolder<*>, position: Int, payloads: List<Any>) {
        if (getItemViewType(position) == RECOMMENDED_PUBLISHERS_VIEW_TYPE) {
            bindRecommendedPublisherViewHolder(holder)
        } else if (getItemViewType(position) == LTK_VIEW_TYPE) {
            // The final true is passed to the base class's post binder; its meaning lives there.
            bindLtkViewHolder(holder, position, payloads, true)
        } else if (getItemViewType(position) == FEED_HEADER_VIEW_TYPE) {
            bindFeedHeaderViewHolder(holder as FollowingHeaderViewHolder)
        } else if (getItemViewType(position) == LTK_PRODUCTS_VIEW_TYPE) {
            bindFeedProductsViewHolder(holder as FollowingProductsViewHolder)
        } else if (getItemViewType(position) == BANNER_AD_VIEW_TYPE) {
            bindBannerAdViewHolder(holder as BannerAdViewHolder)
        } else if (getItemViewType(position) == RECENTLY_SHOPPED_PRODUCTS_VIEW_TYPE) {
            // Recently shopped products reuse the products holder, switched to show the influencer
            // and to hide exact/similar matching before binding.
            val recentProductsViewHolder = holder as FollowingProductsViewHolder
            recentlyShoppedProductsViewHolder = recentProductsViewHolder
            recentlyShoppedProductsViewHolder?.setShowInfluencer(true)
            recentlyShoppedProductsViewHolder?.setNoExactSimilar(true)
            bindRecentlyShoppedProductsViewHolder(recentProductsViewHolder)
        } else if (getItemViewType(position) == RECENTLY_SHOPPED_PRODUCTS_HEADER_VIEW_TYPE) {
            bindRecentlyShoppedHeaderViewHolder(holder as FollowingRecentlyShoppedHeaderViewHolder)
        } else if (getItemViewType(position) == INFLUENCER_CAROUSEL_VIEW_TYPE) {
            val influencerCarouselViewHolder = holder as InfluencerCarouselViewHolder
            // Binding hands the carousel the scroll-to-top rule, so following a first influencer
            // from it moves the list to the top.
            influencerCarouselViewHolder.onBind(scrollToTopIfNeeded)
        } else {
            // Payloads are forwarded so partial updates still reach the base holders.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun updateFeedRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct) {
        // Delegates to the private update, which deduplicates by product id and puts new products
        // first.
        update(ltkWithProduct)
    }

    private fun createFeedProductsViewHolderCreator(): ViewHolderCreator<*> {
        return FollowingProductsViewHolder.Creator()
    }

    private fun createRecommendedPublisherViewHolderCreator(): ViewHolderCreator<*> {
        return RecommendedPublisherViewHolder.Creator()
    }

    private fun createFeedHeaderViewHolderCreator(): ViewHolderCreator<*> {
        return FollowingHeaderViewHolder.Creator()
    }

    private fun createFeedRecentlyShoppedHeaderViewHolderCreator(): ViewHolderCreator<*> {
        return FollowingRecentlyShoppedHeaderViewHolder.Creator()
    }

    private fun bindFeedHeaderViewHolder(holder: FollowingHeaderViewHolder) {
        // Full span makes the row cover every column when the layout manager has spans.
        UIUtilities.setFullSpan(holder)
        context?.let {
            holder.bind(publishers, it)
        }
        // Shows the total number of followed ids, not just the publishers loaded so far.
        holder.updateCountOfPublishers(profileIds.size)
    }

    override fun createFooterViewHolderCreator(): ViewHolderCreator<*> {
        return FollowingFooterViewHolder.Creator()
    }

    private fun bindRecommendedPublisherViewHolder(holder: AbstractViewHolder<*>) {
        UIUtilities.setFullSpan(holder)
        // Returns null when the position falls outside the recommended-publisher range; the holder
        // is then left as it was.
        val publisher = getRecommendedPublisherByPosition(holder.adapterPosition)

        if (publisher != null) {
            val recommendedPublisherViewHolder = holder as RecommendedPublisherViewHolder
            // Registered before binding so updateLikes can reach this row even before its posts
            // arrive.
            ourViewHolders[publisher.profile.id] = recommendedPublisherViewHolder
            logProfileToAmplitude(publisher.profile.id)
            recommendedPublisherViewHolder.setDelegates(ourFollowPublisherDelegate, ourLifeCycleDelegate)
            recommendedPublisherViewHolder.setShowReason(false)
            context?.let {
                recommendedPublisherViewHolder.bind(
                    RecommendedPublisherViewHolder.Item(publisher = publisher, isFollowing = true), it)
            }
            // Restores the row's posts and scroll offset if a fetch has already filled or claimed
            // the map entry.
            updateLtks(publisher, recommendedPublisherViewHolder)
        }
    }

    private fun logProfileToAmplitude(id: String) {
        // Logs each profile id only while AppConfig reports it unlogged, then marks it, so
        // rebinding the same row does not log again.
        if (AppConfig.hasProfileIdNotBeenLogged(id)) {
            AmplitudeTrackingManager.recommendationProfile("Feed", id)
            AppConfig.saveProfileAsLogged(id)
        }
    }

    fun wishForProduct(wishes: MutableList<Wish>?) {
        // A null list is ignored, as is any wish whose product has no registered holder.
        wishes?.forEach { wish ->
            val feedProductsViewHolder = feedProductsViewHolders[wish.productId]
            feedProductsViewHolder?.wishForProduct(wish)
        }
    }

    fun unWishForProduct(wishes: MutableList<Wish>?) {
        wishes?.forEach { wish ->
            val feedProductsViewHolder = feedProductsViewHolders[wish.productId]
            feedProductsViewHolder?.unWishForProduct(wish)
        }
    }

    private fun bindFeedProductsViewHolder(holder: FollowingProductsViewHolder) {
        UIUtilities.setFullSpan(holder)
        // The adapter is passed twice, once for each delegate interface it implements, which lets
        // the holder register its products and use the shared view pool.
        holder.setDelegates(ourtWishForProductDelegate, ourLifeCycleDelegate, this, this)
        // elapsedRealtime is monotonic, so the timestamp is unaffected by wall-clock changes.
        holder.setTimestamp(SystemClock.elapsedRealtime())

        context?.let {
            // Uses the binding position, which maps the post row and its products row to the same
            // post.
            holder.bind(getLtkWithPublisherByPosition(holder.bindingAdapterPosition), it)
        }
    }

    private fun bindRecentlyShoppedHeaderViewHolder(holderHeader: FollowingRecentlyShoppedHeaderViewHolder) {
        UIUtilities.setFullSpan(holderHeader)
        context?.let {
            holderHeader.bind(it.getString(R.string.recently_viewed_products), it)
        }
    }

    private fun bindRecentlyShoppedProductsViewHolder(holder: FollowingProductsViewHolder) {
        UIUtilities.setFullSpan(holder)
        holder.setDelegates(ourtWishForProductDelegate, ourLifeCycleDelegate, this, this)
        holder.setTimestamp(SystemClock.elapsedRealtime())
        // One holder shows the whole list, so every product id points at it, and wish updates for
        // any of them reach the carousel.
        recentlyShoppedLtks.forEach { ltkWithProduct ->
            feedProductsViewHolders[ltkWithProduct.product.id] = holder
        }
        holder.bind(recentlyShoppedLtks)
    }

    private fun isLtk(position: Int): Boolean {
        return if (countryInfluencer == 1) {
            // Picks the parity of the first post row, 1 + countryInfluencer + promo + recent,
            // where recent is 0 or 2. For example, with no banner and no country carousel, posts
            // start at 1, so odd positions are posts and even ones their products; adding both a
            // banner and a country carousel moves the start to 3, still odd.
            if (havePromotion == true) position % 2 != 0 else position % 2 == 0
        } else {
            if (havePromotion == true) position % 2 == 0 else position % 2 != 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, banner, country carousel and recently shopped give 1 + 1 + 1 + 2 = 5, so
        // posts begin at position 5.
        val promoCount = if (havePromotion == true) 1 else 0
        val recentCount = if (recentlyShoppedLtks.isNotEmpty()) 2 else 0
        val countryCarouselCount = 1 + countryInfluencer + promoCount + recentCount

        if (isLoading) {
            // While loading, nothing is typed until posts or followed publishers exist, and
            // recommended publishers are never shown; unmatched positions return -1.
            if ((ltks != null && !ltks.isEmpty()) || !publishers.isEmpty()) {
                return if (havePromotion == true && position == 0) {
                    BANNER_AD_VIEW_TYPE
                } else if (countryInfluencer == 1 && position == promoCount) {
                    COUNTRY_INFLUENCER_CAROUSEL_VIEW_TYPE
                } else if (position == countryInfluencer + promoCount) {
                    INFLUENCER_CAROUSEL_VIEW_TYPE
                } else if (recentlyShoppedLtks.isNotEmpty() &&
                    position == countryInfluencer + 1 + promoCount) {
                    RECENTLY_SHOPPED_PRODUCTS_HEADER_VIEW_TYPE
                } else if (recentlyShoppedLtks.isNotEmpty() &&
                    position == countryInfluencer + 2 + promoCount) {
                    RECENTLY_SHOPPED_PRODUCTS_VIEW_TYPE
                } else if (position >= countryCarouselCount && position <= ltks.size * 2) {
                    if (isLtk(position)) {
                        LTK_VIEW_TYPE
                    } else {
                        LTK_PRODUCTS_VIEW_TYPE
                    }
                } else {
                    -1
                }
            }
            return -1
        }

        return if (havePromotion == true && position == 0) {
            // Item at the top of the list is the banner
            BANNER_AD_VIEW_TYPE
        } else if (countryInfluencer == 1 && position == promoCount) {
            COUNTRY_INFLUENCER_CAROUSEL_VIEW_TYPE
        } else if (position == countryInfluencer + promoCount) {
            INFLUENCER_CAROUSEL_VIEW_TYPE
        } else if (recentlyShoppedLtks.isNotEmpty() &&
            position == countryInfluencer + 1 + promoCount) {
            RECENTLY_SHOPPED_PRODUCTS_HEADER_VIEW_TYPE
        } else if (recentlyShoppedLtks.isNotEmpty() &&
            position == countryInfluencer + 2 + promoCount) {
            RECENTLY_SHOPPED_PRODUCTS_VIEW_TYPE
        } else if ((ltks == null || ltks.isEmpty()) && publishers.isEmpty()) {
            // If we don't have any posts and we don't have any influencers to show, then we only show recommended publishers
            RECOMMENDED_PUBLISHERS_VIEW_TYPE
        } else if (position < countryCarouselCount || position > ltks.size * 2 + countryCarouselCount) {
            // After all posts are listed, the rest is recommended publishers
            RECOMMENDED_PUBLISHERS_VIEW_TYPE
        } else if (isLtk(position)) {
            LTK_VIEW_TYPE
        } else {
            // Otherwise the item is for the ltk products
            LTK_PRODUCTS_VIEW_TYPE
        }
    }

    internal fun showCountryCarousel(currentLocale: String?): Boolean {
        // Compares bare country codes, so for example en-GB and cy-GB both match the UK code.
        return isCountryFeatureFlagEnabled() &&
                (currentLocale == Locale.UK.country ||
                        currentLocale == Locale.GERMANY.country ||
                        currentLocale == Locale("pt", "BR").country ||
                        currentLocale == Locale.FRANCE.country ||
                        currentLocale == Locale("en", "AU").country ||
                        currentLocale == Locale.KOREA.country)
    }

    fun isCountryFeatureFlagEnabled() = IsFeatureFlag.countryInfluencerEnabledFlag()

    override fun getItemCount(): Int {
        val promoCount = if (havePromotion == true) 1 else 0
        val influencerCount = 1 + countryInfluencer + promoCount +
                if (recentlyShoppedLtks.isNotEmpty()) 2 else 0

        if (isLoading) {
            // influencerCount is at least 1, so the zero branch is taken only if that constant
            // changes.
            return if (ltks.isEmpty() && publishers.isEmpty() && influencerCount == 0) {
                0
            } else {
                influencerCount + ltks.size * 2
            }
        }

        return if (ltks == null || ltks.isEmpty()) {
            //  Only show recommended publishers in the list
            if (publishers.isEmpty()) {
                // Recommended publishers are listed only when there are no posts and no followed
                // publishers; with followed publishers but no posts, just the fixed rows remain.
                influencerCount + recommendedPublishers.size
            } else {
                influencerCount
            }
        } else {
            var count = influencerCount + ltks.size * 2
            if (recommendedPublishers.isNotEmpty()) {
                // One row beyond the recommended publishers themselves;
                // getRecommendedPublisherByPosition subtracts the same 1 when posts exist.
                count += (recommendedPublishers.size + 1)
            }
            count
        }
    }

    internal fun updateRecommendedPublishers(publishersToBeAdded: List<Publisher>, shouldClearData: Boolean) {
        if (shouldClearData) {
            clear()
        }

        // Appended without deduplication; a publisher sent twice appears twice.
        recommendedPublishers.addAll(publishersToBeAdded)

        for (publisher in publishersToBeAdded) {
            // Resets the entry to null even if it already held posts, so
            // shouldFetchLtksForRecommendedPublisher will allow a new fetch.
            recommendedPublisherLtksMap[publisher.profile.id] = null
        }

        // Loading stops when there are no followed publishers to wait for, or when posts have
        // already arrived.
        if (publishers.isEmpty() || hasLtks()) {
            stopLoading()
        }
    }

    internal fun updatePublishers(publishersToBeAdded: List<Publisher>, shouldClearData: Boolean) {
        if (shouldClearData) {
            clear()
        }

        for (publisher in publishersToBeAdded) {
            // Called with null on every incoming publisher before it is stored.
            publisher.follow(null)
            publisherLtksMap[publisher.profile.id] = null
        }

        publishers.addAll(publishersToBeAdded)
        // Full refresh, as the row count and every offset may change.
        notifyDataSetChanged()
    }

    internal fun updateLtksByPublisher(feedLtks: List<LtkWithPublisher>) {
        // Only the first item's publisher is read, so a mixed list is filed entirely under that
        // publisher's id.
        val publisherId = feedLtks.firstOrNull()?.publisher?.profile?.id ?: ""
        publisherLtksMap[publisherId] = feedLtks
    }

    internal fun hasPublishers(): Boolean {
        return publishers.size > 0
    }

    /**
     * The recently shopped header's position, after the banner, the country carousel and the
     * influencer carousel, as in getItemViewType.
     */
    private val recentlyShoppedCarouselPosition: Int
        get() = countryInfluencer + if (havePromotion == true) 2 else 1

    private fun update(ltkWithProduct: LtkWithProduct) {
        // The first product adds two rows and shifts everything below, so a range change would not
        // be enough.
        if (recentlyShoppedLtks.isEmpty()) {
            recentlyShoppedLtks.add(ltkWithProduct)
            notifyDataSetChanged()
        } else if (!recentlyShoppedLtks.any { it.product.id.equals(ltkWithProduct.product.id, ignoreCase = true) }) {
            // Rebuilt with the new product first: adding C to [A, B] gives [C, A, B].
            val list: MutableList<LtkWithProduct> = mutableListOf(ltkWithProduct)
            recentlyShoppedLtks.forEach { list.add(it) }
            recentlyShoppedLtks.clear()
            recentlyShoppedLtks.addAll(list)
            // Two items: the header and the carousel row.
            notifyItemRangeChanged(recentlyShoppedCarouselPosition, 2)
        }
    }

    fun updateRecentlyShopped(list: List<LtkWithProduct>) {
        val isEmpty = recentlyShoppedLtks.isEmpty()
        recentlyShoppedLtks.clear()
        recentlyShoppedLtks.addAll(list)

        // Going from empty to non-empty changes the row count, hence the full refresh.
        if (isEmpty) notifyDataSetChanged() else notifyItemRangeChanged(recentlyShoppedCarouselPosition, 2)
    }

    fun update(ltksToBeAdded: List<LtkWithPublisher>?, shouldClearData: Boolean) {
        if (shouldClearData) {
            clear()
        }

        // Called before counting, so currentCount reflects the non-loading layout.
        stopLoading()
        var newItemsCount = 0
        val currentCount = itemCount

        if (ltksToBeAdded != null && !ltksToBeAdded.isEmpty()) {
            for (ltkWithPublisher in ltksToBeAdded) {
                // Deduplicates using the model's equality; only new posts count towards the
                // insertion.
                if (!ltks.contains(ltkWithPublisher)) {
                    ltks.add(ltkWithPublisher)
                    newItemsCount++
                }
            }
        }
        if (newItemsCount > 0) {
            // The inserted range starts at the count measured before adding.
            notifyItemRangeInserted(currentCount, newItemsCount)
        }
    }

    override fun onViewRecycled(holder: AbstractViewHolder<*>) {
        if (holder is RecommendedPublisherViewHolder) {
            // Saved by layout position but read back by adapter position in updateLtks; a missing
            // key reads as 0, the start of the row.
            scrollPositionArray.put(holder.layoutPosition, holder.firstVisibleItemPosition)
        }
        super.onViewRecycled(holder)
    }

    protected override val layoutManagerType: Int get() {
        return 0
    }

    override fun clear() {
        super.clear()
        // profileIds, recentlyShoppedLtks and both holder maps are not cleared here.
        publishers.clear()
        publisherLtksMap.clear()
        recommendedPublisherLtksMap.clear()
        recommendedPublishers.clear()
    }

    internal fun updateProfileIds(newProfileIds: Array<String>) {
        val updatedCount = newProfileIds.size
        val originalCount = profileIds.size
        val updatedProfiles = ArrayList<String>(profileIds.asList())

        // The existing ids are kept in their order. A new id is appended only if it is absent,
        // compared case-insensitively. With no new ids, the array stays as it was.
        for (i in 0 until updatedCount) {
            val newProfileID = newProfileIds[i]
            var inProfileIds = false
            // Only the original ids are checked, so an id repeated within newProfileIds is
            // appended each time it appears.
            for (j in 0 until originalCount) {
                val oldProfileID = profileIds[j]
                if (oldProfileID.equals(newProfileID, ignoreCase = true)) {
                    inProfileIds = true
                }
            }
            if (!inProfileIds) {
                updatedProfiles.add(newProfileID)
            }
        }
        profileIds = updatedProfiles.toTypedArray()
    }

    public override fun stopLoading() {
        super.stopLoading()
        // Every stop triggers a full refresh, because getItemCount and getItemViewType switch to
        // the non-loading layout.
        notifyDataSetChanged()
    }

    internal fun getRecommendedPublisherByPosition(position: Int): Publisher? {
        val promoCount = if (havePromotion == true) 1 else 0
        val freezeCount = 1 + countryInfluencer +
                if (recentlyShoppedLtks.isNotEmpty()) 2 else 0

        return try {
            if (ltks.size > 0) {
                // With n posts, a start of 1 and no banner, the first recommended publisher sits
                // at 1 + 2n + 1; for n = 3 that is position 8, giving index 0.
                recommendedPublishers[position - 1 - ltks.size * 2 - promoCount - freezeCount] as Publisher
            } else {
                recommendedPublishers[position - promoCount - freezeCount] as Publisher
            }
        } catch (e: IndexOutOfBoundsException) {
            null
        }
    }

    override fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher {
        val promoCount = if (havePromotion == true) 1 else 0
        val freezeCount = 1 + countryInfluencer +
                if (recentlyShoppedLtks.isNotEmpty()) 2 else 0

        synchronized(LtksAdapter.SYNC_LOCK) {
            // For a start of 1, positions 1 and 2 give ceil(1/2) - 1 = 0 and ceil(2/2) - 1 = 0,
            // and position 3 gives 1, so each post row and its products row share one post.
            val index = (Math.ceil((position + 1 - promoCount - freezeCount).toDouble() / 2) - 1).toInt()

            return if (index in 0 until ltks.size) {
                ltks[index]
            } else {
                // Out-of-range positions fall back to the last post.
                ltks[ltks.size - 1]
            }
        }
    }

    /**
     * Synchronized on the adapter, so concurrent callers cannot both claim the same publisher.
     */
    @Synchronized
    internal fun shouldFetchLtksForRecommendedPublisher(publisher: Publisher): Boolean {
        return if (recommendedPublisherLtksMap[publisher.profile.id] == null) {
            // Claims the fetch with an empty list; later calls return false until the entry is
            // reset to null.
            recommendedPublisherLtksMap[publisher.profile.id] = ArrayList()
            true
        } else {
            false
        }
    }

    private fun updateLtks(publisher: Publisher, viewHolder: RecommendedPublisherViewHolder) {
        val lastScrollX = scrollPositionArray.get(viewHolder.adapterPosition)
        // Skipped while the entry is null; an empty claimed list is still passed through.
        recommendedPublisherLtksMap[publisher.profile.id]?.let {
            viewHolder.updateLtks(it, lastScrollX)
        }
    }

    override fun updateLikes(likes: List<LtkWithPublisher>): Boolean {
        val values = recommendedPublisherLtksMap.values
        // Iterates over a copy so the map can change during the loop without disturbing it.
        for (ltkWithPublishers in ArrayList(values)) {
            if (ltkWithPublishers == null) {
                continue
            }
            // Entries not yet fetched and empty lists are skipped; the holder is found through the
            // first post's publisher id.
            val ltkWithPublisher = ltkWithPublishers.firstOrNull() ?: continue
            val viewHolder = ourViewHolders[ltkWithPublisher.publisher?.profile?.id ?: "<none>"] ?: continue
            viewHolder.updateLikes(likes)
        }
        // The base class's result is returned regardless of what the rows above did.
        return super.updateLikes(likes)
    }

    override fun putFeedProductViewHolder(productId: String, holder: FollowingProductsViewHolder) {
        feedProductsViewHolders[productId] = holder
    }

    override fun onPublisherFollowed(publisher: Publisher?) {
        // Rebinds with the scroll rule, so a first follow moves the list to the top.
        influencerCarouselViewHolder?.onBind(scrollToTopIfNeeded)
        countryInfluencerCarouselViewHolder?.onBind()
        super.onPublisherFollowed(publisher)
    }

    override fun onPublisherUnfollowed(publisher: Publisher) {
        // An empty callback, so an unfollow never scrolls.
        influencerCarouselViewHolder?.onBind {}
        countryInfluencerCarouselViewHolder?.onBind()
        super.onPublisherUnfollowed(publisher)
    }

    /**
     * A data class, which supplies the component functions behind the destructuring in
     * scrollToTopIfNeeded.
     */
    data class FollowCounts(val oldFollowCount: Int, val newFollowCount: Int)
}
