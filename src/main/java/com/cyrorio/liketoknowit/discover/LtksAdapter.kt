/*
 * Turns a list of LTKs, each paired with its publisher, into RecyclerView rows in either a list or
 * a grid layout, which the subclass picks through layoutManagerType; subclasses can also add
 * section, empty, footer, loading and banner rows. Data enters through update(), which diffs the
 * new list against ltks and dispatches the changes; binding then reads ltks back by adapter
 * position, shifted by one. Each bind records which view holder now shows which LTK id, so
 * updateLikes and the follow/unfollow methods can patch visible rows in place and request a
 * rebind. Most methods run inside synchronized(SYNC_LOCK), a string literal the JVM interns, so
 * every adapter instance locks the same monitor; the locks are reentrant, so nested locked calls
 * do not block each other.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.delegates.BindLikeViewDelegate
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.feed.following.delegates.RequestDataRefreshDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.BindPublisherViewDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.diffutil.LtkWithPublisherCallback
import com.cyrorio.liketoknowit.utilities.diffutil.UpdateCallbackScrolling
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.patcher.BannerAdViewHolder
import com.cyrorio.liketoknowit.patcher.GetTodaysPromotion
import com.cyrorio.liketoknowit.patcher.delegate.DismissBannerAdDelegate
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import models.MediaObjects
import timber.log.Timber

/**
 * Subclasses supply layoutManagerType and the optional row creators; the nullable delegates,
 * context and Glide request manager are handed on to view holders as they are.
 */
abstract class LtksAdapter(
    protected val likeLtkDelegate: LikeLtkDelegate?,
    protected val followPublisherDelegate: FollowPublisherDelegate?,
    protected val lifeCycleDelegate: LifeCycleDelegate?,
    protected val context: Context?,
    protected val ltksRequestManager: RequestManager?,
    protected val stopLoadingDelegate: StopLoadingDelegate?,
    protected val requestDataRefreshDelegate: RequestDataRefreshDelegate? = null,
    protected val likedSource: LikedSource = LikedSource.OTHER
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>() {
    /** Plays the rows' videos (feeds with video rows hand one in). */
    protected var videoComponentDelegate: VideoComponentDelegate? = null

    /** The form of the feeds whose rows play videos through [videoComponentDelegate]. */
    constructor(
        likeLtkDelegate: LikeLtkDelegate?,
        followPublisherDelegate: FollowPublisherDelegate?,
        lifeCycleDelegate: LifeCycleDelegate?,
        videoComponentDelegate: VideoComponentDelegate?,
        context: Context?,
        ltksRequestManager: RequestManager?,
        stopLoadingDelegate: StopLoadingDelegate?,
    ) : this(likeLtkDelegate, followPublisherDelegate, lifeCycleDelegate, context, ltksRequestManager, stopLoadingDelegate) {
        // Assigned after the primary constructor has run; requestDataRefreshDelegate and
        // likedSource keep their defaults, null and LikedSource.OTHER.
        this.videoComponentDelegate = videoComponentDelegate
    }

    val mediaObjects: MutableList<MediaObjects> = ArrayList()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }
    /**
     * setPublisherFollowed keeps these entries in step with follow changes by changing them in
     * place.
     */
    var recommendedPublishers: List<Publisher> =  ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        // The section, empty and footer creators return null by default, and a null creator falls
        // back to the loading row; any view type outside these cases throws
        // IllegalArgumentException unless a subclass overrides this method.
        synchronized(SYNC_LOCK) {
            return when (viewType) {
                -1 -> createLoadingViewHolderCreator()
                SECTION_VIEW_TYPE -> createSectionViewHolderCreator()
                LTK_VIEW_TYPE -> createLtkViewHolderCreator()
                EMPTY_VIEW_TYPE -> createEmptyViewHolderCreator()
                FOOTER_VIEW_TYPE -> createFooterViewHolderCreator()
                else -> throw IllegalArgumentException("Can't make ViewHolderCreator of type $viewType")
            }?.create(LayoutInflater.from(parent.context), parent)
                ?: createLoadingViewHolderCreator().create(LayoutInflater.from(parent.context), parent)
        }
    }

    protected fun createLtkViewHolderCreator(): ViewHolderCreator<*> {
        // Type 1 selects grid cells and any other value selects list rows.
        return if (layoutManagerType == 1) {
            GridLtkWidthViewHolder.Creator()
        } else {
            LtkViewHolder.Creator()
        }
    }

    @JvmField
    val ltks = mutableListOf<LtkWithPublisher>()

    /**
     * Row 0 is not an LTK, so adapter position p maps to ltks[p - 1]; for example, position 3
     * returns ltks[2]. Here an index outside the list throws instead of returning null; an
     * override that returns null makes the bind skip the row.
     */
    open fun getLtkWithPublisherByPosition(position: Int): LtkWithPublisher? {
        synchronized(SYNC_LOCK) {
            return ltks[position - 1]
        }
    }

    /**
     * Maps each LTK id to the holder last bound with it, in both layouts; updateLikes and
     * setPublisherFollowed use it to find the on-screen row of an LTK.
     */
    private val gridOrLtkViewHolders: MutableMap<String, AbstractViewHolder<*>> = mutableMapOf()
    private val ltkViewHolders: MutableMap<String, LtkViewHolder> = mutableMapOf()
    private val _ltkViewHolderItems: MutableMap<String, LtkViewHolder.Item> = mutableMapOf()
    val ltkViewHolderItems: Map<String, LtkViewHolder.Item> get() = _ltkViewHolderItems

    protected open fun bindLtkViewHolder(
        holder: AbstractViewHolder<LtkWithPublisher>,
        position: Int,
        payloads: List<Any> = ArrayList(),
        hideFollowButton: Boolean = false,
        likedSource: LikedSource,
        showQuickFollow: Boolean = true,
        runOnClickHeroImage: (Ltk) -> Unit = {},
    ) {
        synchronized(SYNC_LOCK) {
            // The row is looked up by the holder's bindingAdapterPosition rather than by the
            // position argument, which only sets the grid holderIndex.
            val ltkWithPublisher = getLtkWithPublisherByPosition(holder.bindingAdapterPosition)
                ?: return

            val ltk = ltkWithPublisher.ltk
            when (layoutManagerType) {
                // Layout 0 binds list rows through the private overload; a holder of any other
                // class is skipped without error.
                0 -> {
                    (holder as? LtkViewHolder)?.let { ltkHolder ->
                        ltkViewHolders[ltk.id] = ltkHolder
                        bindLtkViewHolder(ltkHolder, ltkWithPublisher, payloads, hideFollowButton, likedSource)
                    }
                }
                else -> {
                    // Grid cells need a non-null context and a GridLtkWidthViewHolder; otherwise
                    // nothing is bound, but the holder is still recorded below.
                    context?.let { safeContext ->
                        val ltkGrid = holder as? GridLtkWidthViewHolder ?: return@let
                        with(ltkGrid) {
                            setDelegates(lifeCycleDelegate, followPublisherDelegate)
                            // holderIndex is the index into ltks; for example, position 5 gives 4.
                            holderIndex = position - 1
                            bind(
                                ltkWithPublisher,
                                ltksRequestManager,
                                safeContext,
                                fromProductPivot,
                                showQuickFollow = showQuickFollow,
                                fromDiscoverHashtag = fromDiscoverHashtag,
                                selectedHashtag = selectedHashtag,
                                fromCreatorShop = fromCreatorShop,
                                runOnClickHeroImage = runOnClickHeroImage
                            )

                        }
                    }
                }
            }
            // A recycled holder may still be mapped under the id it showed before. Removing every
            // entry that points to this same instance first keeps each holder under one id only,
            // so like or follow updates never patch a row that now shows another LTK.
            gridOrLtkViewHolders.values.removeAll { it === holder }
            gridOrLtkViewHolders[ltk.id] = holder
        }
    }

    private fun bindLtkViewHolder(
        holder: LtkViewHolder,
        ltkWithPublisher: LtkWithPublisher,
        payloads: List<Any> = ArrayList(),
        hideFollowButton: Boolean = false,
        likedSource: LikedSource
    ) {
        val ltk = ltkWithPublisher.ltk
        // The Item, with its ComposeView and ProfileItemVM, is built once per LTK id and reused on
        // later binds until the next update(), so payloads, hideFollowButton and likedSource stay
        // as they were on the first bind of that id since then.
        var vh = ltkViewHolderItems[ltk.id]
        if (vh == null) {
            val context = holder.binding.profileView.context
            val profileView = ComposeView(context).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            }
            // A missing publisher is replaced with one that wraps an empty ProfileLegacy, so the
            // view model always gets a publisher.
            val profileItemVM = ProfileItemVM(
                publisher = ltkWithPublisher.publisher ?: Publisher(ProfileLegacy()),
                followPublisherDelegate = followPublisherDelegate,
                feedSourceScreen = { "home-feed" },
                onFollowClick = { /* Do nothing */ },
                holdRefresh = { requestDataRefreshDelegate?.requestDataRefresh() },
            )
            vh = LtkViewHolder.Item(
                profileView = profileView,
                profileItemVM = profileItemVM,
                ltkWithPublisher = ltkWithPublisher,
                payloads = payloads,
                hideFollowButton = hideFollowButton,
                likeLtkDelegate = likeLtkDelegate,
                lifeCycleDelegate = lifeCycleDelegate,
                requestManager = Glide.with(holder.itemView.context),
                likedSource = likedSource
            )
        }
        // Storing on every bind refills the cache after update() has cleared it; an Item that was
        // already cached is stored back unchanged.
        _ltkViewHolderItems[ltk.id] = vh
        holder.bind(vh)
    }

    protected open fun createEmptyViewHolderCreator(): ViewHolderCreator<*>? {
        return null
    }

    protected open fun createFooterViewHolderCreator(): ViewHolderCreator<*>? {
        return null
    }

    protected open fun createSectionViewHolderCreator(): ViewHolderCreator<*>? {
        return null
    }

    /**
     * In grid mode (type 1), the row is passed to UIUtilities.setFullSpan, while list mode does
     * nothing here; the empty and footer binds below follow the same rule.
     */
    protected open fun bindSectionViewHolder(holder: AbstractViewHolder<*>?) {
        if (layoutManagerType == 1) {
            if (holder != null) {
                UIUtilities.setFullSpan(holder)
            }
        }
    }

    protected open fun bindEmptyViewHolder(holder: AbstractViewHolder<*>?) {
        if (layoutManagerType == 1) {
            if (holder != null) {
                UIUtilities.setFullSpan(holder)
            }
        }
    }

    protected open fun bindFooterViewHolder(holder: AbstractViewHolder<*>?) {
        if (layoutManagerType == 1) {
            if (holder != null) {
                UIUtilities.setFullSpan(holder)
            }
        }
    }

    /**
     * Both framework entry points bind with showQuickFollow = true; only callers of the
     * four-argument overload can turn quick follow off.
     */
    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        onBindViewHolder(holder, position, ArrayList(),true)
    }
    override fun onBindViewHolder(
        holder: AbstractViewHolder<*>,
        position: Int,
        payloads: List<Any>
    ) {
        onBindViewHolder(holder, position, payloads, true)
    }

    fun onBindViewHolder(
        holder: AbstractViewHolder<*>,
        position: Int,
        payloads: List<Any>,
        showQuickFollow: Boolean
    ) {
        synchronized(SYNC_LOCK) {
            // The view type and the binding both use the position argument.
            val itemViewType = getItemViewType(position)
            // The loading type -1 has no constant in the companion. View types not listed here,
            // such as BANNER_AD_VIEW_TYPE, are left unbound by this method.
            when (itemViewType) {
                LTK_VIEW_TYPE -> {
                    bindLtkViewHolder(
                        holder = (holder as AbstractViewHolder<LtkWithPublisher>),
                        position = position,
                        payloads = payloads,
                        likedSource = likedSource,
                        showQuickFollow = showQuickFollow
                    )
                }
                SECTION_VIEW_TYPE -> bindSectionViewHolder(holder)
                EMPTY_VIEW_TYPE -> bindEmptyViewHolder(holder)
                FOOTER_VIEW_TYPE -> bindFooterViewHolder(holder)
                -1 -> bindLoadingViewHolder(holder)
            }
        }
    }

    protected var recyclerView: RecyclerView? = null
    protected var viewName: String? = null
    /**
     * These flags are passed straight to grid cells in bindLtkViewHolder and have no effect on
     * list rows.
     */
    protected var fromProductPivot = false
    protected var fromDiscoverHashtag = false
    protected var selectedHashtag = ""
    protected var fromCreatorShop = false
    /**
     * Decides the holder class and the bind path: 1 means grid cells and 0 means list rows.
     */
    protected abstract val layoutManagerType: Int

    /** Lock guarding [ltks] and the view holder maps. */
    @JvmField
    val SYNC_LOCK = "SYNC_LOCK"

    open fun update(ltks: List<LtkWithPublisher>?) {
        synchronized(SYNC_LOCK) {
            stopLoading()
            // Copies the incoming list, with null treated as empty, so later changes by the caller
            // don't reach ltks.
            val updatedList = ltks?.toMutableList() ?: mutableListOf()
            // The diff must run before ltks is cleared, because the callback gets the live ltks
            // list as its old side; clearing first would diff against an empty list and report
            // every row as inserted.
            val diffResult = DiffUtil.calculateDiff(LtkWithPublisherCallback(this.ltks, updatedList))
            this.ltks.clear()
            this.ltks.addAll(updatedList)
            // Dropping the cached Items makes the next bind of each id build a fresh Item from the
            // new data.
            _ltkViewHolderItems.clear()
            diffResult.dispatchUpdatesTo(UpdateCallbackScrolling(this))
        }
    }

    override fun clear() {
        synchronized(SYNC_LOCK) {
            super.clear()
            ltks.clear()
        }
    }

    override fun onViewRecycled(holder: AbstractViewHolder<*>) {
        super.onViewRecycled(holder)
        // Gives the holder its own recycle hook after the base adapter's has run.
        holder.onViewRecycled()
    }

    fun hasLtks(): Boolean {
        synchronized(SYNC_LOCK) {
            return ltks.isNotEmpty()
        }
    }

    fun clearViewHolders() {
    }

    /**
     * Makes each LTK's like match the given list: a matching id takes the new like and an id
     * missing from likes gets null. Each changed LTK whose tracked holder is a
     * BindLikeViewDelegate has its like view rebound, and the method returns true when at least
     * one holder was rebound. For example, with ltks [A, B, C] and likes [B'], A and C get null,
     * and B takes B'.like unless it is already liked with an equal like.
     */
    open fun updateLikes(likes: List<LtkWithPublisher>): Boolean {
        synchronized(SYNC_LOCK) {
            val affectedLtkIds = mutableSetOf<String>()

            for (ltk in ltks) {
                var matchFound = false
                for (like in likes) {
                    if (ltk.ltk.id.eq(like.ltk.id)) {
                        matchFound = true
                        // A matched LTK that is unchanged is skipped, but an unmatched LTK is
                        // rebound even if its like was already null.
                        if (ltk.isLiked && ltk.like == like.like) {
                            break
                        }
                        ltk.like = like.like
                        if (updateLtkViewHolder(ltk)) {
                            affectedLtkIds.add(ltk.ltk.id)
                        }
                        break
                    }
                }
                if (!matchFound) {
                    ltk.like = null
                    if (updateLtkViewHolder(ltk)) {
                        affectedLtkIds.add(ltk.ltk.id)
                    }
                }
            }
            // Rows whose LtkViewHolder shows hero-image media rely on the bindLikeView patch
            // alone; every other rebound row with a valid position also gets a change notification
            // for its single item.
            if (affectedLtkIds.isNotEmpty()) {
                for (ltkId in affectedLtkIds) {
                    val holder = gridOrLtkViewHolders[ltkId]
                    val position = holder?.bindingAdapterPosition
                    if (position != null && position >= 0) {
                        val media = (holder as? LtkViewHolder)?.binding?.postHeroImageView?.media
                        if (media == null) {
                            notifyItemRangeChanged(position, 1)
                        }
                    }
                }
            }

            Timber.d("notifyDataSetChangedOverload: likes recs updated ${affectedLtkIds.size}")
            return affectedLtkIds.isNotEmpty()
        }
    }

    /**
     * Returns false when the LTK has no tracked holder or that holder isn't a
     * BindLikeViewDelegate.
     */
    private fun updateLtkViewHolder(ltkWithPublisher: LtkWithPublisher): Boolean {
        synchronized(SYNC_LOCK) {
            val delegate = gridOrLtkViewHolders[ltkWithPublisher.ltk.id] as? BindLikeViewDelegate
                ?: return false
            delegate.bindLikeView(ltkWithPublisher)
        }
        return true
    }

    open fun onPublisherUnfollowed(publisher: Publisher) {
        setPublisherFollowed(publisher, false)
    }

    open fun onPublisherFollowed(publisher: Publisher?) {
        setPublisherFollowed(publisher, true)
    }

    /**
     * Publishers are matched by profile id and their follower field is changed in place, so the
     * Publisher objects held by ltks and recommendedPublishers themselves change; unfollowing sets
     * it to null. A null publisher or profile changes nothing.
     */
    private fun setPublisherFollowed(publisher: Publisher?, isFollowed: Boolean) {
        var affectedCount = 0
        synchronized(SYNC_LOCK) {
            if (publisher != null && publisher.profile != null) {
                for (ltk in ltks) {
                    val ltksPublisher = ltk.publisher
                    if (ltksPublisher != null && ltksPublisher.profile.id.eq(publisher.profile.id)) {
                        ltksPublisher.follower = if (isFollowed) publisher.follower else null
                        if (updatePublisherInLtkViewHolder(
                                ltk.ltk.id,
                                ltksPublisher,
                                gridOrLtkViewHolders
                            )
                        ) {
                            // Counts only rows that got a change notification; the count feeds
                            // nothing but the log below.
                            affectedCount++
                        }
                    }
                }

                // Update reccommended pubs if they were loaded.
                for (recommended in recommendedPublishers) {
                    if (recommended.profile.id.eq(publisher.profile.id)) {
                        recommended.follower = if (isFollowed) publisher.follower else null
                    }
                }
            }
        }
        Timber.d("x+x: setPublisherFollowed: follows updated $affectedCount of ${ltks.size} in ${this.javaClass.simpleName} for ${publisher?.profile?.displayName} (${toString().takeLast(6)})")
    }

    /**
     * Patches the publisher view when context is set and the holder is a
     * BindPublisherViewDelegate. Then, as in updateLikes, it notifies the row unless it is an
     * LtkViewHolder showing hero media. It returns true only when a notification was sent, so a
     * patched row with media counts as unaffected; any exception is logged and gives false.
     */
    private fun updatePublisherInLtkViewHolder(
        ltkId: String,
        publisher: Publisher,
        viewHolders: Map<String, AbstractViewHolder<*>>
    ): Boolean {
        try {
            val holder: AbstractViewHolder<*>? = viewHolders[ltkId]
            context?.let { (holder as? BindPublisherViewDelegate)?.bindPublisherView(publisher, it) }
            val position = holder?.bindingAdapterPosition

            if (position != null && position >= 0) {
                val media = (holder as? LtkViewHolder)?.binding?.postHeroImageView?.media
                if (media == null) {
                    notifyItemRangeChanged(position, 1)
                    return true
                }

            }
        } catch (e: Exception) {
            Timber.d("Exception trying to update publisher. (LtksAdapter:updatePublisherInLtkViewPublisher)")
        }
        return false
    }

    private var promotion: PromotionObject? = null

    /** Whether today's promotion for the screen is a banner shown as the list's first row (null before the lookup). */
    var havePromotion: Boolean? = null
        private set

    /** Looks up today's promotion of the screen [viewName] (as the Patcher config lists it). */
    fun getPromotion(viewName: String, context: Context?) {
        // Without a context the lookup is skipped, and any earlier promotion and havePromotion
        // value stay as they were.
        val safeContext = context ?: return
        promotion = GetTodaysPromotion().find(viewName, safeContext)
        // Only a banner-type promotion gives true; a missing promotion or any other type gives
        // false.
        havePromotion = promotion?.type == PromotionObject.PROMO_TYPE_BANNER
    }

    /** Today's promotion of the screen, or an empty one when there is none. */
    fun getLtksPromotionObject(): PromotionObject = promotion ?: PromotionObject()

    /** The row of today's banner promotion (the list's first row while [havePromotion]). */
    protected fun createBannerAdViewHolderCreator(): ViewHolderCreator<PromotionObject> = BannerAdViewHolder.Creator()

    /** Shows today's promotion; dismissing it takes the banner row out of the list. */
    protected fun bindBannerAdViewHolder(holder: BannerAdViewHolder) {
        holder.setDelegates(object : DismissBannerAdDelegate {
            override fun dismissAd() {
                // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
                // position; in that case the whole list is refreshed instead of one row being
                // removed.
                val position = holder.adapterPosition
                // havePromotion is cleared before the notify call, so code that reads it during
                // the resulting update sees the banner as gone.
                havePromotion = false
                if (position >= 0) notifyItemRemoved(position) else notifyDataSetChanged()
            }
        })
        holder.bind(getLtksPromotionObject(), holder.context)
    }

    /**
     * The view types 0 to 3 and 171 differ from each other and from the literal -1 used for the
     * loading row.
     */
    companion object {
        @JvmStatic
        val SECTION_VIEW_TYPE = 0
        @JvmStatic
        val LTK_VIEW_TYPE = 1
        @JvmStatic
        val FOOTER_VIEW_TYPE = 2
        @JvmStatic
        val EMPTY_VIEW_TYPE = 3
        @JvmStatic
        val BANNER_AD_VIEW_TYPE = 171
    }
}
