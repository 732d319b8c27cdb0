/*
 * Holds the state of one post being composed or edited in the publisher flow: a DraftDataModel
 * plus observable streams for media, products, caption, the dirty flag and the user's saved
 * drafts. Property setters write into draftData, mark it dirty when a value changes, report
 * progress to event tracking and post the new value to the matching live data. Drafts are fetched
 * page by page into internal lists; selecting one copies it into draftData, resolves video files
 * stored on the device under its id and loads full product details through two API calls. Products
 * go to an unsaved list first and are merged by saveProducts, and the caption is stored as one
 * string with hashtags after a blank line and split back apart on read. clear() replaces every
 * live data instance, so observers must attach again afterwards.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import api.posts.Posts
import api.posts.Posts.Companion.Includes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.publisher_flow.api.meta.LtkMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProduct
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.PostProductMain
import com.cyrorio.liketoknowit.publisher_flow.createpost.PostResponseMain
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment.Companion.EMPTY_URI
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.OverlayType
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ShareTarget
import com.cyrorio.liketoknowit.publisher_flow.draftdata.exceptions.TooManyProductsException
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.utilities.mappers.toLtkDataLtks
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.CoroutineScope.ioScope
import common.CoroutineScope.mainScope
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.legacyId
import common.extensions.KotlinExtensions.toDoubleOrZero
import common.format
import java.io.File
import kotlinx.coroutines.launch
import models.CreatorPostResponse
import models.DeletePostSuccessResponse
import models.ProductDetails
import models.postlimits.PostLimitsRoot
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Creating an instance builds all live data and launches the post-limits fetch at once; the
 * injected services below are resolved lazily by Koin on first access, not at construction.
 */
@Suppress("unused")
class DraftDataViewModel : KoinComponent {

    private val repo: Repo by inject()
    private val api: Api by inject()
    private val postsApi: Posts by inject()
    private val ltksFetcher: LtksFetcher by inject()

    /**
     * All live data fields are assigned in setLiveData, which runs from init and again from
     * clear(); an observer attached before clear() keeps the old instance and sees none of the
     * later values.
     */
    lateinit var imageLiveData: MainThreadMediatorLiveData<Uri>
    lateinit var trimmedVideoLiveData: MainThreadMediatorLiveData<Uri>
    lateinit var thumbnailLiveData: MainThreadMediatorLiveData<Uri>
    lateinit var productLiveData: MainThreadMediatorLiveData<List<IPublisherProduct>>
    lateinit var captionLiveData: MainThreadMediatorLiveData<String>
    lateinit var dirtyLiveData: MainThreadMediatorLiveData<Boolean>
    lateinit var draftLtksLiveData: MainThreadMediatorLiveData<List<LtkDataLtk>>
    lateinit var draftMediaObjectsLiveData: MainThreadMediatorLiveData<List<MediaObject>>
    lateinit var draftLiveData: MainThreadMediatorLiveData<DraftDataModel>

    /**
     * Filled asynchronously by fetchPostLimits. It stays null until that request returns, or for
     * good when no FragmentActivity was available, and addRemoveProduct then falls back to its
     * default limit.
     */
    private var postLimits: PostLimitsRoot? = null

    /**
     * The single mutable draft that the property accessors below read and write; clear() swaps in
     * a fresh model.
     */
    var draftData = DraftDataModel()

    /**
     * Accumulates pages from fetchDraftLtks, cleared only when a first page arrives. The same list
     * instances are exposed through draftLtks and posted to the live data, so observers and
     * callers share them with this class.
     */
    private val _draftLtks: MutableList<LtkDataLtk> = mutableListOf()
    private val _draftMediaObjects: MutableList<MediaObject> = mutableListOf()
    /**
     * Records whether the latest fetchDraftLtks call asked for the first page; read inside that
     * call's coroutine to decide whether to clear the lists.
     */
    private var _clearLtks: Boolean = false
    /**
     * One-shot flag consumed by the draftLtkSelected getter.
     */
    private var _draftLtkSelected: Boolean = false

    // Used to store the meta data next url and last id values from the last fetch
    private val _ltkMeta: LtkMeta = LtkMeta()
    val clearLtks: Boolean
        get() = _clearLtks
    val ltkMeta: LtkMeta
        get() = _ltkMeta

    /**
     * Count of drafts from the last fetchDraftLtk call; exposed read-only through
     * numberOfSavedDraftsLiveData.
     */
    private val _numberOfSavedDraftsLiveData: MutableLiveData<Int> = MutableLiveData()
    val numberOfSavedDraftsLiveData: LiveData<Int>
        get() = _numberOfSavedDraftsLiveData

    /**
     * setLiveData must run before anything posts, because every lateinit live data field is first
     * assigned there.
     */
    init {
        setLiveData()
        fetchPostLimits()

    }

    /**
     * Creates new instances rather than resetting values, which is how clear() drops everything
     * posted earlier.
     */
    private fun setLiveData() {
        draftLtksLiveData = MainThreadMediatorLiveData()
        draftMediaObjectsLiveData = MainThreadMediatorLiveData()
        draftLiveData = MainThreadMediatorLiveData()
        imageLiveData = MainThreadMediatorLiveData()
        trimmedVideoLiveData = MainThreadMediatorLiveData()
        thumbnailLiveData = MainThreadMediatorLiveData()
        productLiveData = MainThreadMediatorLiveData()
        captionLiveData = MainThreadMediatorLiveData()
        dirtyLiveData = MainThreadMediatorLiveData()
    }

    /**
     * Resets the draft, the dirty flag and the live data, but keeps the fetched draft list, share
     * target, overlay type and post limits.
     */
    fun clear() {
        draftData = DraftDataModel()
        _isDataDirty = false
        setLiveData()
    }

    /**
     * Result object filled by checkMedia and checkIfUrlIsAnImage and handed to their callback.
     * Video counts as usable when it was uploaded or a new local trimmed file replaces it; an
     * image counts when a local hero image is set or the remote hero image loaded.
     */
    class CheckedMedia {
        var uploadedVideoIsOk: Boolean = false
        var localVideoIsChanged: Boolean = false
        val isVideoOk: Boolean
            get() {
                return (uploadedVideoIsOk || localVideoIsChanged)
            }

        var uploadedImageIsOk: Boolean = false
        var localImageIsBeingUsed: Boolean = false
        val isImageOk: Boolean
            get() {
                return (localImageIsBeingUsed || uploadedImageIsOk)
            }

        /**
         * Set only when the remote hero image loaded through Glide; stays null on failure or when
         * no load ran.
         */
        private var mBitmap: Bitmap? = null
        val bitmap: Bitmap?
            get() = mBitmap

        fun setBitmap(bitmap: Bitmap?) {
            mBitmap = bitmap
        }
    }


    private var _isDataDirty: Boolean = false
    /**
     * True when an edit set the flag, or when the draft carries a profile whose display name
     * differs from the current profile's. Example: a draft with profile display name A opened
     * while the current profile is B reports dirty even with no edits.
     */
    fun isDataDirty(): Boolean {
        return (_isDataDirty || draftData.draftLtk.profile != null && draftData.draftLtk.profile?.displayName != PublisherFlowConfig.currentProfileDisplayName)
    }

    /**
     * Also publishes the flag to dirtyLiveData, so callers go through this rather than the backing
     * field; clear() sets the field directly and then replaces dirtyLiveData.
     */
    fun setDataDirty(value: Boolean) {
        _isDataDirty = value
        dirtyLiveData.postValue(_isDataDirty)
    }

    /**
     * Plain stored choice with no side effects, defaulting to INSTAGRAM; the overlay type below
     * works the same way with NONE as default.
     */
    private var _shareTarget: ShareTarget = ShareTarget.INSTAGRAM
    var shareTarget: ShareTarget
        get() {
            return (_shareTarget)
        }
        set(value) {
            _shareTarget = value
        }

    private var _overlayType: OverlayType = OverlayType.NONE
    var overlayType: OverlayType
        get() {
            return (_overlayType)
        }
        set(value) {
            _overlayType = value
        }

    /**
     * Compares lists by equality and marks dirty only on a change, then always posts to
     * productLiveData, even when nothing changed.
     */
    var products: List<IPublisherProduct>
        get() {
            return draftData.products
        }
        set(value) {
            if (this.draftData.products != value) {
                this.setDataDirty(true)
            }
            this.draftData.products = value
            productLiveData.postValue(this.draftData.products)
        }

    /**
     * Products added by addRemoveProduct that saveProducts has not merged yet.
     */
    val unsavedProducts: List<IPublisherProduct>
        get() {
            return draftData.unsavedProducts
        }

    /**
     * Saved products first, then unsaved ones, in that order.
     */
    val savedAndUnsavedProducts: List<IPublisherProduct>
        get() {
            return products.plus(unsavedProducts)
        }

    val savedAndUnsavedProductsSize: Int
        get() {
            return savedAndUnsavedProducts.size
        }

    /**
     * Same as products except the setter does not post to productLiveData, for updates made
     * without notifying product observers.
     */
    var productsNoPost: List<IPublisherProduct>
        get() {
            return draftData.products
        }
        set(value) {
            if (this.draftData.products != value) {
                this.setDataDirty(true)
            }
            this.draftData.products = value
        }

    /**
     * Returns the backing mutable list itself, so callers can change the fetched drafts directly.
     */
    val draftLtks: MutableList<LtkDataLtk>
        get() {
            return _draftLtks
        }

    val draftMediaObjects: List<MediaObject>
        get() {
            return _draftMediaObjects
        }

    /**
     * Reading consumes the flag: the first read after setting true returns true, and later reads
     * return false until it is set again.
     */
    var draftLtkSelected: Boolean
        get() {
            val selected = _draftLtkSelected
            _draftLtkSelected = false
            return selected
        }
        set(value) {
            _draftLtkSelected = value
        }

    /**
     * True only when there is no local image, no local trimmed video, no remote hero image and no
     * uploaded video id; local untrimmed video and thumbnail paths are not considered.
     */
    val noImagesOrVideo: Boolean
        get() {
            return (localHeroImageLocation == EMPTY_URI && localTrimmedVideoLocation == EMPTY_URI && draftData.draftLtk.heroImage.isNullOrEmpty() && draftData.draftLtk.videoMediaId.isNullOrEmpty())
        }

    /**
     * Image and video are exclusive: a non-empty image clears all three local video locations,
     * while setting EMPTY_URI only clears the image. The video fields are changed directly, so
     * their live data is not posted for the cleared values.
     */
    var localHeroImageLocation: Uri
        get() {
            return draftData.localHeroImageLocation
        }
        set(value) {
            if (value != EMPTY_URI) {
                draftData.localTrimmedVideoLocation = EMPTY_URI
                draftData.localUntrimmedVideoLocation = EMPTY_URI
                draftData.localThumbnailLocation = EMPTY_URI
            }
            if(draftData.localHeroImageLocation != value) {
                setDataDirty(true)
            }
            draftData.localHeroImageLocation = value
            trackSave()
            imageLiveData.postValue(value)
        }

    /**
     * Plain pass-through: no dirty flag, tracking or live data update.
     */
    var localUntrimmedVideoLocation: Uri
        get() {
            return draftData.localUntrimmedVideoLocation
        }
        set(value) {
            draftData.localUntrimmedVideoLocation = value
        }

    /**
     * A non-empty video clears the local hero image but keeps the thumbnail and untrimmed path;
     * only trimmedVideoLiveData is posted, not imageLiveData.
     */
    var localTrimmedVideoLocation: Uri
        get() {
            return draftData.localTrimmedVideoLocation
        }
        set(value) {
            if (value != EMPTY_URI) {
                draftData.localHeroImageLocation = EMPTY_URI
            }
            if(draftData.localTrimmedVideoLocation != value) {
                setDataDirty(true)
            }
            draftData.localTrimmedVideoLocation = value
            trackSave()
            trimmedVideoLiveData.postValue(value)
        }

    var localThumbnailLocation: Uri
        get() {
            return draftData.localThumbnailLocation
        }
        set(value) {
            // Like the trimmed video setter, a non-empty thumbnail clears the local hero image
            // field without posting imageLiveData.
            if (value != EMPTY_URI) {
                draftData.localHeroImageLocation = EMPTY_URI
            }
            if(draftData.localThumbnailLocation != value) {
                setDataDirty(true)
            }
            draftData.localThumbnailLocation = value
            trackSave()
            thumbnailLiveData.postValue(value)
        }

    /**
     * Matches case-insensitively against each product type's own id field; types other than the
     * three listed compare as an empty string. Only saved products are searched, not unsaved ones.
     */
    fun product(productId: String): IPublisherProduct? {
        return products.find {
            (when (it) {
                is FavoriteProduct -> it.productId
                is LtkProduct -> it.ltkProductId
                is PostProductMain -> it.id
                else -> ""
            }).equals(productId, true)
        }
    }

    /**
     * A product is selected when marked EXACT; SIMILAR or any other value reads as unselected.
     */
    fun isSelected(product: IPublisherProduct): Boolean {
        return product.mExactSimilar == ExactSimilar.EXACT
    }

    /**
     * Marks the draft dirty only when a product becomes EXACT; returns the state read back from
     * the product, which equals isExact.
     */
    fun setSelected(product: IPublisherProduct, isExact: Boolean): Boolean {
        if (isExact && product.mExactSimilar != ExactSimilar.EXACT) {
            setDataDirty(true)
        }
        product.mExactSimilar = if (isExact) ExactSimilar.EXACT else ExactSimilar.SIMILAR
        return isSelected(product)
    }

    /**
     * Used by selectDraftLtk after the whole draft has been rebuilt, so observers receive the
     * model in one post.
     */
    private fun triggerDraftDataPostValue() {
        draftLiveData.postValue(draftData)
    }

    /**
     * The stored caption holds caption + hashtags in one string. Splits it into the caption
     * line followed by the hashtag tokens.
     *
     * Resolve order:
     * 1) First line before a blank line — caption split from the hashtag remainder.
     * 2) If there is no blank line, the first newline — when the caption line has no `#` and the
     *    remainder is whitespace-separated `#` tokens only, tokenize the whole remainder.
     * 3) Otherwise split at the first `#`, or keep one chunk when there is none.
     */
    fun getCaptionWithHashTags(): List<String> {
        // Trailing newlines are dropped first, so 'text\n\n' is read as a plain caption rather
        // than a caption with an empty hashtag part. An empty or null caption yields a single
        // empty string, never an empty list.
        val raw = (draftData.draftLtk.caption ?: "").trimEnd('\n')
        if (raw.isEmpty()) {
            return listOf("")
        }
        // Example: 'Summer look\n\n#beach #sun' has the blank line at index 11, giving 'Summer
        // look' and the tail '#beach #sun', which becomes '#beach' and '#sun'. A tail without any
        // #, such as 'beach sun', also becomes '#beach' and '#sun'.
        val blankLineIndex = raw.indexOf("\n\n")
        if (blankLineIndex >= 0) {
            val caption = raw.substring(0, blankLineIndex).trimEnd('\n')
            val tags = raw.substring(blankLineIndex + 2).trim()
            return if (tags.isEmpty()) {
                listOf(caption)
            } else {
                listOf(caption) + normalizeHashtagTokensFromTail(tags)
            }
        }
        // Example: 'Summer look\n#beach #sun' takes this branch. 'Summer look\nsee #beach' does
        // not, since 'see' has no #, and falls through to the split at the first #, giving 'Summer
        // look\nsee ' and '#beach'.
        val firstNewlineIndex = raw.indexOf('\n')
        if (firstNewlineIndex >= 0) {
            val line = raw.substring(0, firstNewlineIndex).trimEnd('\n')
            val after = raw.substring(firstNewlineIndex + 1).trim()
            if (after.isNotEmpty() && !line.contains('#') && isAllWhitespaceTokensHashPrefixed(after)) {
                return listOf(line) + normalizeHashtagTokensFromTail(after)
            }
        }
        // Example: 'Great day #sun#fun' gives 'Great day ' (the space is kept, only newlines are
        // trimmed) followed by '#sun' and '#fun'; 'Great day' with no # is returned as one item.
        val firstHashIndex = raw.indexOf('#')
        return if (firstHashIndex == -1) {
            listOf(raw)
        } else {
            val caption = raw.substring(0, firstHashIndex).trimEnd('\n')
            val tags = raw.substring(firstHashIndex)
            listOf(caption) + tags.split("#").filter { it.isNotBlank() }.map { "#${it.trim()}" }
        }
    }

    /**
     * Whether the in-memory caption + hashtags in [text] and [hashTags] would
     * change the stored [LtkDataLtk.caption] string (no mutation).
     */
    fun hasCaptionChanged(text: String, hashTags: List<String>?): Boolean {
        // Composes exactly as saveCaption would, so the comparison matches what would be stored;
        // the title is not part of this check.
        val next = composeCaptionForStorage(text, hashTags)
        return draftData.draftLtk.caption != next
    }

    /** Composes caption + hashtags into one string and stores it together with the title. */
    fun saveCaption(title: String, text: String, hashTags: List<String>?) {
        // Dirty is set when either caption or title changes, but only the composed caption is
        // posted to captionLiveData, not the title.
        val composed = composeCaptionForStorage(text, hashTags)
        if(draftData.draftLtk.caption != composed || draftData.draftLtk.title != title) {
            setDataDirty(true)
        }
        draftData.draftLtk.caption = composed
        draftData.draftLtk.title = title
        trackSave()
        captionLiveData.postValue(composed)
    }

    private fun composeCaptionForStorage(newCaption: String, newHashTags: List<String>?): String {
        // Blank hashtags are dropped and the rest joined by single spaces behind a blank line, the
        // separator getCaptionWithHashTags looks for first. Examples: ('Hi', ['#a', '#b']) gives
        // 'Hi\n\n#a #b'; ('', ['#a']) gives '\n\n#a', which reads back as '' and '#a'; ('Hi',
        // null) gives 'Hi'.
        val tagLine = (newHashTags?.filter { it.isNotBlank() }?.joinToString(" ") ?: "")
        return when {
            tagLine.isEmpty() -> newCaption
            newCaption.isEmpty() -> "\n\n$tagLine"
            else -> "$newCaption\n\n$tagLine"
        }
    }

    /**
     * @param tail Trimmed text after the caption line — either `#tag#tag` style or
     * whitespace-separated words, each returned as a `#`-prefixed token.
     */
    private fun normalizeHashtagTokensFromTail(tail: String): List<String> {
        // With any # present the tail is split on # alone, so '#a #b' gives '#a' and '#b'; without
        // one, whitespace splits it and each word gets a # prefix, so 'a  b' gives '#a' and '#b'.
        return if (tail.contains('#')) {
            tail.split("#").filter { it.isNotBlank() }.map { "#${it.trim()}" }
        } else {
            tail.split(Regex("\\s+"))
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .map { token -> if (token.startsWith("#")) token else "#$token" }
        }
    }

    /**
     * Every whitespace token is `#something`. Excludes `one two #three`, where a
     * whitespace split alone would wrongly tokenize a bare word for the tail.
     */
    private fun isAllWhitespaceTokensHashPrefixed(tail: String): Boolean {
        // Example: '#a #b' is true; '#a b' is false, and a string of only whitespace is false
        // because no tokens remain.
        val tokens = tail.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (tokens.isEmpty()) return false
        return tokens.all { it.startsWith("#") }
    }

    fun hasProductId(id: String): Boolean {
        // Compare ids normalized with ProductDetails.filterId.
        val target = ProductDetails.filterId(id)
        // Looks in both saved and unsaved products, so addRemoveProduct treats an id present in
        // either list as a removal.
        return (products + unsavedProducts).any {
            ProductDetails.filterId(it.theProductId).equals(target, true)
        }
    }

    /**
     * Appends all unsaved products after the saved ones in the order they were added, empties the
     * unsaved list, reports progress and posts the merged list.
     */
    fun saveProducts() {
        val changedProducts = mutableListOf<IPublisherProduct>()
        unsavedProducts.forEach { unsavedProduct ->
            if (!products.contains(unsavedProduct)) {
                changedProducts.add(unsavedProduct)
            }
        }
        if (products != changedProducts) {
            setDataDirty(true)
        }
        draftData.products = draftData.products.plus(unsavedProducts)
        draftData.unsavedProducts.clear()
        trackSave()
        productLiveData.postValue(draftData.products)
    }

    /**
     * Runs in the lifecycle scope of the most recent activity only when it is a FragmentActivity;
     * otherwise nothing is fetched and postLimits stays null. The request ends with that
     * activity's lifecycle.
     */
    private fun fetchPostLimits() {
        (RsApplication.appBase.latestActivity as? FragmentActivity)?.lifecycleScope?.launch {
            postLimits = repo.getPostLimits().data
        }
    }

    /**
     * Toggles a product: an id already in saved or unsaved products means remove, otherwise the
     * item is added to unsaved products. With the feature flag on, the limit is the server's
     * timeline product limit, or 100 when unavailable; with it off, 16. The count includes unsaved
     * products, so with limit 16 and 10 saved plus 6 unsaved, 16 >= 16 and the next add throws
     * TooManyProductsException before anything changes.
     */
    @Throws(TooManyProductsException::class)
    fun addRemoveProduct(item: IPublisherProduct, context: Context): Boolean {
        // Removal goes by the item passed in, not by its id: it is taken out of unsaved products
        // when an equal entry is there, otherwise DraftDataModel.removeProduct receives it.
        val productId = item.theProductId
        val weAreRemoving = this.hasProductId(productId)
        if (!weAreRemoving) {
            val postItemLimit: Long = if (IsFeatureFlag.useProductLimitsWhenAddingProducts()) {
                postLimits?.postLimits?.postProducts?.timeline
                    ?: 100L
            } else {
                16L
            }
            if (products.size + unsavedProducts.size >= postItemLimit) {
                val errorMessage = TooManyProductsException(context, postItemLimit)
                throw errorMessage
            }
            // add to unsavedProducts
            draftData.unsavedProducts.add(item)
        } else {
            // check unsavedProducts first
            if (!draftData.unsavedProducts.remove(item)) {
                // the instance is not in unsavedProducts so check the compiled products list
                draftData.removeProduct(item)
            }
        }
        // Posts saved products only, so an add, which lands in unsavedProducts, posts the list
        // unchanged.
        productLiveData.postValue(draftData.products)

        // Returns true when the product was added.
        return !weAreRemoving
    }

    /**
     * Reports which parts are filled: the hero image location's string form is non-empty, a
     * caption exists, any saved product exists. Called from the three media setters, saveCaption
     * and saveProducts.
     */
    private fun trackSave() {
        EventTrackingManager.publisherFlowCreatePostProgressUpdated(
            localHeroImageLocation.toString().isNotEmpty(),
            !draftData.draftLtk.caption.isNullOrEmpty(),
            products.isNotEmpty()
        )
    }

    /**
     * Sends the same three flags as trackSave, to the cancel event.
     */
    fun trackCancel() {
        EventTrackingManager.publisherFlowCreatePostCancel(
            localHeroImageLocation.toString().isNotEmpty(),
            !draftData.draftLtk.caption.isNullOrEmpty(),
            products.isNotEmpty()
        )
    }

    /**
     * Fetches one page of up to 24 drafts for the current profile, including profiles, products
     * and media objects; pass ltkMeta.lastId to get the following page. Nothing happens without a
     * current profile, errors are only logged, and both lists are posted as the same instances on
     * each page.
     */
    fun fetchDraftLtks(lastId: String? = null) {
        // If lastId is null, we are fetching the first page of results, so clear the existing ltks
        // Otherwise we are adding to the existing ltks
        _clearLtks = lastId == null
        ioScope.launch {
            PublisherFlowConfig.currentProfileId?.let { profileId ->
                try {
                    val response = ltksFetcher.getPostsFromV3PostsApi(
                        includes = listOf(
                            Includes.PROFILES,
                            Includes.PRODUCTS,
                            Includes.MEDIA_OBJECTS,
                            Includes.PRODUCT_MEDIA_OBJECTS
                        ),
                        profiles = listOf(profileId),
                        next = lastId,
                        limit = 24,
                        state = "draft"
                    )
                    // A null response changes nothing, so the lists are not cleared for a failed
                    // first page.
                    if (response != null) {
                        if (clearLtks) {
                            _draftLtks.clear()
                            _draftMediaObjects.clear()
                        }

                        val mediaObjects: MutableList<MediaObject> = mutableListOf()
                        response.mediaObjects?.forEach { mediaObject ->
                            mediaObjects.add(mediaObject.toLegacy())
                        }

                        // Drafts and media objects are appended in response order, after any
                        // earlier pages.
                        val ltks = response.toLtkDataLtks()
                        _draftLtks.addAll(ltks)
                        _draftMediaObjects.addAll(mediaObjects)

                        // Missing meta values are stored as empty strings, not null.
                        _ltkMeta.nextUrl = response.meta?.nextUrl ?: ""
                        _ltkMeta.lastId = response.meta?.next ?: ""

                        draftLtksLiveData.postValue(_draftLtks)
                        draftMediaObjectsLiveData.postValue(_draftMediaObjects)
                    }
                } catch (e: Exception) {
                    Timber.d("fetchLtks -> Error: ${e.message}")
                }
            }
        }
    }

    /**
     * Posts the number of posts returned by a single draft request for the current profile, 0 when
     * the list is null or empty; errors are logged and post nothing.
     */
    fun fetchDraftLtk() {
        ioScope.launch {
            PublisherFlowConfig.currentProfileId?.let { profileId ->
                try {
                    val response = ltksFetcher.getPostsFromV3PostsApi(
                        profiles = listOf(profileId),
                        state = "draft"
                    )
                    val numberOfDraft = if (response?.posts?.isNotEmpty() == true) {
                        response.posts?.size ?: 0
                    } else {
                        0
                    }
                    _numberOfSavedDraftsLiveData.postValue(numberOfDraft)
                } catch (e: Exception) {
                    Timber.d("fetchDraftLtk -> Error: ${e.message}")
                }
            }
        }
    }

    fun removeDraftLtk(
        draftLtk: LtkDataLtk,
        owner: LifecycleOwner,
        countdown: CountDownToRunWithTimeout
    ) {
        // contains() compares with equals, so the draft passed in must match an entry of
        // draftLtks.
        val ltkId = draftLtk.id
        // The delete runs only for drafts currently in the list that have an id. In every other
        // case the countdown is decremented at once. On the async path it is decremented when
        // the delete finishes.
        if (draftLtks.contains(draftLtk) && ltkId != null) {
            ioScope.launch {
                try {
                    val deletePostString = postsApi.deletePost(ltkId)
                    val deletePostResponse =
                        format.decodeFromString(
                            DeletePostSuccessResponse.serializer(),
                            deletePostString
                        )
                    // The list changes only when the reply decodes with status 'ok'; a failed
                    // request or decode leaves the draft listed, and the error is only logged.
                    if (deletePostResponse.status == "ok") {
                        _draftLtks.remove(draftLtk)
                        draftLtksLiveData.postValue(draftLtks)
                    }
                } catch (e: Exception) {
                    Timber.d("Failed to delete post: ${e.message}")
                } finally {
                    countdown.decrement()
                }
            }
        } else {
            countdown.decrement()
        }
    }

    /**
     * Loads a fetched draft into draftData for editing: clears product and caption observers,
     * marks it as an update of an existing draft, copies it, attaches its media objects and
     * resolves local video files stored under its id. Without a trimmed or untrimmed video on the
     * device the hero image location is emptied; otherwise the local thumbnail becomes the hero
     * image. Products load afterwards through getProducts.
     */
    fun selectDraftLtk(
        ltk: LtkDataLtk,
        mediaObjects: List<MediaObject>,
        lifeCycleDelegate: LifeCycleDelegate
    ) {
        this.setDataDirty(false)
        productLiveData.setValue(listOf())
        captionLiveData.setValue("")
        draftData.updatingExistingDraftLtk = true
        draftData.copy(ltk)
        draftData.mediaObjects = mediaObjects
        if (mediaObjects.isNotEmpty()) {
            draftData.draftLtk.mediaObject ?: run {
                ltk.mediaObject = Ltk.findMediaObject(mediaObjects, ltk.videoMediaId)
            }
        }
        // A draft without an id looks up its files under NONE_KEY.
        draftData.localUntrimmedVideoLocation =
            findUntrimmedVideoOnDevice(ltk.id ?: NONE_KEY, lifeCycleDelegate.lifeCycleFragment.requireContext())
        draftData.localTrimmedVideoLocation =
            findTrimmedVideoOnDevice(ltk.id ?: NONE_KEY, lifeCycleDelegate.lifeCycleFragment.requireContext())
        // These fields are set directly on draftData, bypassing the exclusive setters, so
        // thumbnail and video paths stay set together with the hero image.
        if (localTrimmedVideoLocation == EMPTY_URI && localUntrimmedVideoLocation == EMPTY_URI) {
            draftData.localHeroImageLocation = EMPTY_URI
        } else {
            draftData.localThumbnailLocation =
                findVideoThumbnailOnDevice(ltk.id ?: NONE_KEY, lifeCycleDelegate.lifeCycleFragment.requireContext())
            draftData.localHeroImageLocation = draftData.localThumbnailLocation
        }

        triggerDraftDataPostValue()

        if (draftData.draftLtk.products().isNotEmpty()) {
            getProducts(draftData.draftLtk.products())
        }
    }

    /**
     * Returns the stored untrimmed video path for the draft as a Uri, or EMPTY_URI when none is
     * recorded; only the stored path is checked, not the file. With showDialogIfProblem a message
     * about the missing video is built with runOnYes on its OK button, and EMPTY_URI is still
     * returned.
     */
    fun findUntrimmedVideoOnDevice(
        ltkId: String,
        context: Context,
        showDialogIfProblem: Boolean = false,
        runOnYes: () -> Unit = {}
    ): Uri {
        val path = PublisherFlowConfig.getUntrimmedVideoPath(ltkId)
        val uri = path?.let { Uri.parse(it) } ?: EMPTY_URI
        if (uri != EMPTY_URI) {
            return uri
        } else if (showDialogIfProblem) {
            val message = context.getString(R.string.there_was_a_problem_locating_your_video)
            val yesTitle = context.getString(R.string.ok)
            YesNoMaybeDialog(
                context,
                runOnRight = runOnYes,
                message = message,
                rightButtonText = yesTitle,
                highlightButton = HighlightButton.RIGHT
            )
            return EMPTY_URI
        } else {
            return EMPTY_URI
        }
    }

    /**
     * Same lookup and dialog as findUntrimmedVideoOnDevice, for the trimmed video path.
     */
    fun findTrimmedVideoOnDevice(ltkId: String, context: Context, showDialogIfProblem: Boolean = false, runOnYes: () -> Unit = {}): Uri {
        val path = PublisherFlowConfig.getTrimmedVideoPath(ltkId)
        val uri = path?.let { Uri.parse(it) } ?: EMPTY_URI
        if (uri != EMPTY_URI) {
            return uri
        } else if (showDialogIfProblem) {
            val message = context.getString(R.string.there_was_a_problem_locating_your_video)
            val yesTitle = context.getString(R.string.ok)
            YesNoMaybeDialog(
                context,
                runOnRight = runOnYes,
                message = message,
                rightButtonText = yesTitle,
                highlightButton = HighlightButton.RIGHT
            )
            return EMPTY_URI
        } else {
            return EMPTY_URI
        }
    }

    /**
     * Same lookup and dialog as the video lookups, for the thumbnail path.
     */
    private fun findVideoThumbnailOnDevice(ltkId: String, context: Context, showDialogIfProblem: Boolean = false, runOnYes: () -> Unit = {}): Uri {
        val path = PublisherFlowConfig.getVideoThumbnailPath(ltkId)
        val uri = path?.let { Uri.parse(it) } ?: EMPTY_URI
        if (uri != EMPTY_URI) {
            return uri
        } else if (showDialogIfProblem) {
            val message = context.getString(R.string.there_was_a_problem_locating_your_video)
            val yesTitle = context.getString(R.string.ok)
            YesNoMaybeDialog(
                context,
                runOnRight = runOnYes,
                message = message,
                rightButtonText = yesTitle,
                highlightButton = HighlightButton.RIGHT
            )
        }
        return EMPTY_URI
    }

    /**
     * Accepts a file path with an approved extension that exists as a file, either as given or
     * after parsing as a Uri, and a content Uri whose resolved MIME type is MP4 or QuickTime.
     * Anything else, including null or empty input or an unresolvable content type, yields
     * EMPTY_URI.
     */
    private fun getValidUri(path: String?, context: Context): Uri {
        if (path?.isNotEmpty() == true) {
            if (path.startsWith("file:/")) {
                if (isApprovedVideoExtension(path, context) && File(path).isFile)
                    return path.toUri()
                else if (isApprovedVideoExtension(path, context) && File(path.toUri().path ?: "").isFile)
                    return path.toUri().path!!.toUri()
            } else if (path.startsWith("content:/")) {
                val type = context.contentResolver.getType(path.toUri()) ?: return EMPTY_URI
                if (isApprovedVideoType(type))
                    return path.toUri()
            }
        }
        return EMPTY_URI
    }

    /**
     * Builds an Ltk holding only the draft's product ids, fetches the full post by draft id and
     * fills product details through processProducts. The response is re-read through Gson as
     * PostResponseMain, and each post product takes name, price and image from the product at the
     * same index, so both lists must keep the same order. The result is posted to productLiveData;
     * errors are only logged.
     */
    private fun getProducts(products: List<LtkProduct>?) {
        if (products == null)
            return
        val result = LtkWithPublisher().apply {
            ltk = Ltk().apply {
                productIds = products.map { product ->
                    product.ltkProductId
                }
            }
        }
        mainScope.launch {
            try {
            val jsonString = api.createPost.getPost(draftData.draftLtk.id ?: "", false)
            val response = processProducts(jsonString, products, result)
            if (result.products != null) {
                // originalProducts is replaced wholesale by the fetched products, keeping the same
                // list instance.
                draftData.originalProducts.clear()
                draftData.originalProducts.addAll(result.products ?: emptyList())
                val newProductMain = GsonRs.gsonRs.fromJson(response.toJsonString(), PostResponseMain::class.java)
                newProductMain.postProducts?.forEachIndexed { index, product ->
                    product.productName = result.products?.getOrNull(index)?.productDetails?.name
                    product.productPrice = result.products?.getOrNull(index)?.productDetails?.price?.toString() ?: ""
                    product.productImageUrl = result.products?.getOrNull(index)?.imageUrl
                }

                (productLiveData as MainThreadMediatorLiveData<Any>).postValue(newProductMain.postProducts ?: emptyList<Any>())
            }
            } catch (e: Exception) {
                Timber.d("getProducts -> Error: ${e.message}")
            }
        }
    }


    /**
     * Parses the post, converts its products, then requests details for all productDetailsIds in
     * one call and copies each match (case-insensitive id) onto its product. processProductPrice
     * writes name, retailer and price into the LtkProduct list passed in, so the caller's list is
     * changed too. Returns the parsed post.
     */
    suspend fun processProducts(jsonString: String, products: List<LtkProduct>, ltkWithPublisher: LtkWithPublisher): CreatorPostResponse {
        val post = CreatorPostResponse().fromJsonString(jsonString)
        processProducts(post, ltkWithPublisher)
        val productDetails = api.product.fetchProductDetails(
            ltkWithPublisher.products?.mapNotNull { it.productDetailsId } ?: emptyList(), false)
        val items = Gson().fromJson(productDetails, ProductDetailsList::class.java).productDetails
        ltkWithPublisher.products?.forEach { product ->
            items?.find { it.id.equals(product.productDetailsId, true) }?.let {
                processProductDetails(it, product)
            }
            processProductPrice(products, product)
        }
        return post
    }

    /**
     * Finds the LtkProduct whose ltkProductId equals the product id, ignoring case, and overwrites
     * its text fields; missing values become empty strings, and a product without a match is
     * skipped.
     */
    private fun processProductPrice(products: List<LtkProduct>, product: Product) {
        products.find { it.ltkProductId.equals(product.id, true) }?.apply {
            desciption = product.productDetails?.name ?: ""
            retailer = product.retailerDisplayName ?: ""
            price = product.productDetails?.price?.toString() ?: ""
        }
    }

    private fun processProductDetails(
        pd: com.cyrorio.liketoknowit.wishcollection.model.ProductDetails,
        product: Product
    ) {
        // Replaces whatever details processProducts set with the converted form of the fetched
        // details.
        product.productDetails = pd.toNewProductDetails()
    }

    private fun processProducts(post: CreatorPostResponse, result: LtkWithPublisher) {
        // Product details are paired with postProducts by index; when an index has no details
        // entry, the product keeps what fromKtor produced. imageUrl is read before the details are
        // replaced, so the new details carry the image from fromKtor.
        result.products = post.postProducts?.mapIndexed { index, postProduct ->
            Product()
                .fromKtor(postProduct, post.productDetails?.getOrNull(index), post.mediaObjects)
                .also { product ->
                    val imageUrl = product.imageUrl
                    product.matching = postProduct.matchType
                    product.productReferenceId = postProduct.productReferenceId
                    post.productDetails?.getOrNull(index)?.also { pd ->
                        product.productDetailsId = pd.id
                        product.productDetails = ProductDetails().also {
                            it.id = pd.id ?: ""
                            it.name = pd.name ?: ""
                            // A missing price becomes 0.0.
                            it.price = pd.price ?: 0.0
                            it.advertiserName = pd.advertiserName
                            it.advertiserParentId = pd.advertiserParentId
                            it.imageUrl = imageUrl
                        }
                    }
                }
        }
    }

    /**
     * Decides whether the draft has usable media and passes the result to runWhenDone. Video comes
     * first: an uploaded video with a resolvable media object, or a local trimmed video at a path
     * other than the one stored for the draft id, finishes at once. Otherwise a local hero image
     * finishes at once, and only without one is the remote hero image loaded through Glide before
     * the callback runs.
     */
    fun checkMedia(
        context: Context,
        draftDataParam: DraftDataModel? = null,
        runWhenDone: (CheckedMedia) -> Unit
    ) {
        // draftDataParam lets a caller check a model other than the current draft; this local
        // shadows the field for the rest of the method.
        val draftData = draftDataParam ?: this.draftData
        val localTrimmedVideoLocation = draftData.localTrimmedVideoLocation
        // A draft without an id uses '<no>' as its lookup key here.
        val trimmedVideoPath = PublisherFlowConfig.getTrimmedVideoPath(draftData.draftLtk.id ?: "<no>")

        val returnValue = CheckedMedia()

        returnValue.uploadedVideoIsOk = draftData.draftLtk.videoMediaId?.isNotEmpty() == true &&
                (draftData.draftLtk.mediaObject != null ||
                        Ltk.findMediaObject(draftData.mediaObjects, draftData.draftLtk.videoMediaId) != null)
        // Example: a trimmed video at a new path while the path stored for this draft is the old
        // one counts as changed; the same path as stored does not.
        returnValue.localVideoIsChanged =
            (localTrimmedVideoLocation != EMPTY_URI && localTrimmedVideoLocation.toString() != trimmedVideoPath)

        when {
            returnValue.uploadedVideoIsOk || returnValue.localVideoIsChanged ->
                runWhenDone(returnValue)
            else -> {
                    returnValue.localImageIsBeingUsed = (draftData.localHeroImageLocation != EMPTY_URI)
                if (!returnValue.localImageIsBeingUsed)
                      checkIfUrlIsAnImage(
                          context,
                          url = draftData.draftLtk.heroImage,
                          checkedMedia = returnValue,
                          runWhenDone
                      )
                else
                    runWhenDone(returnValue)
            }
        }
    }

    // Returns the text copied to the clipboard
    fun copyCaptionToClipboard(context: Context): String {
        // Builds the share text from the caption line, the hashtags and the draft's share URL
        // through the share_text resource, copies it to the clipboard and returns it. Any
        // exception while building leaves the text empty, and that empty text is still copied and
        // returned; clipboard errors are ignored.
        var shareText = ""
        val caption: String?
        var textToShare: String?

        try {
            val captionWithHashTags = getCaptionWithHashTags()
            caption = captionWithHashTags.firstOrNull()
            // Example: ['Hi', '#a', '#b'] gives ' #a #b', with the leading space from the prefix;
            // a caption-only list gives ''.
            val hashTags = if (captionWithHashTags.size > 1)
                captionWithHashTags.subList(1, captionWithHashTags.size)
                    .joinToString(separator = " ", prefix = " ")
            else ""

            textToShare = context.getString(
                R.string.share_text,
                if (!caption.isNullOrEmpty()) "$caption\n" else "",
                hashTags,
                draftData.draftLtk.shareUrl
            )

            val title: String? = draftData.draftLtk.title
            // A substring match on the joined tags, so a tag that starts with #LTKGiftGuide also
            // triggers the title line.
            if (hashTags.contains("#LTKGiftGuide") && !title.isNullOrBlank()) {
                textToShare = draftData.draftLtk.title + "\n" + textToShare
            }

            shareText = textToShare
        } catch (e: Exception) {
        }

        // copy the text to the clipboard
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("LTKShare", shareText)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
        }

        return shareText
    }

    /**
     * The JvmName on normalize keeps its JVM signature apart from the String? extension below, as
     * both compile to a static method taking one String.
     */
    companion object {
        /** [normalize] of [id], in the call form of the save flow. */
        @JvmName("normalizeOf")
        fun normalize(id: String?): String? = id.normalize()

        fun String?.normalize(): String? {
            // After legacyId, removes the first 'n_' anywhere in the string, one trailing ':2' and
            // every '-'. Example: an id that legacyId yields as 'n_ab-cd:2' becomes 'abcd'; null
            // stays null.
            return this?.legacyId()?.replaceFirst("n_", "")?.replaceEnd(":2", "")?.replace("-", "")
        }

        /**
         * Only a matching suffix is replaced, once: 'a:2:2' with ':2' becomes 'a:2', and a string
         * without the suffix is returned unchanged.
         */
        private fun String.replaceEnd(end: String, replace: String): String {
            val stringBuilder = StringBuilder(this)
            if (stringBuilder.endsWith(end)) {
                stringBuilder.delete(stringBuilder.length - end.length, stringBuilder.length)
                stringBuilder.append(replace)
            }
            return stringBuilder.toString()
        }

        /**
         * Remote http and https URLs pass without any check; content Uris must resolve to MP4
         * only; other paths pass on a case-insensitive .mp4 or .m3u8 extension. Example:
         * '/x/clip.MP4' passes, while '/x/clip' and '/x.dir/clip' fail, the latter because its
         * last dot gives '.dir/clip'.
         */
        fun isApprovedVideoExtension(path: String?, context: Context): Boolean {
            if (path == null)
                return false
            else if (path.startsWith("http://") || path.startsWith("https://"))
                return true
            else if (path.startsWith("content:/")) {
                return (context.contentResolver.getType(path.toUri()) == MIME_TYPE_MP4)
            } else {
                val pos = path.lastIndexOf('.')
                if (pos in 0..<path.length) {
                    val extension = path.substring(pos, path.length).lowercase()
                    return approvedVideoExtensions.contains(extension)
                }
                return false
            }
        }

        /**
         * The type is lowercased before the lookup, so 'Video/MP4' passes.
         */
        fun isApprovedVideoType(type: String): Boolean {
            return (approvedVideoTypes.contains(type.lowercase()))
        }

        val approvedVideoExtensions = listOf(
            ".mp4",
            ".m3u8"
        )

        val approvedVideoTypes = listOf(
            MIME_TYPE_MP4,
            MIME_TYPE_MOV
        )

        /**
         * Key used for on-device video lookups when a draft has no id.
         */
        const val NONE_KEY = "<none>"
        const val MIME_TYPE_MP4 = "video/mp4"
        const val MIME_TYPE_MOV = "video/quicktime"
        /**
         * Loads the URL as a bitmap with Glide bound to the given context. Success stores the
         * bitmap and marks the uploaded image OK, a failed load or a null URL marks it not OK, and
         * each of these outcomes ends in runWhenDone; onLoadCleared does nothing.
         */
        fun checkIfUrlIsAnImage(
            context: Context,
            url: String?,
            checkedMedia: DraftDataViewModel.CheckedMedia,
            runWhenDone: (DraftDataViewModel.CheckedMedia) -> Unit
        ) {
            Timber.d("post: ddvm checkUrlIsAnImage(imageUrl = $url")

            if (url != null) {
                Timber.d("post: ddvm image not null, trying RsGlide")
                // Use CustomTarget to load the image and analyze the bitmap
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            checkedMedia.setBitmap(resource)
                            checkedMedia.uploadedImageIsOk = true
                            runWhenDone(checkedMedia)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            checkedMedia.uploadedImageIsOk = false
                            runWhenDone(checkedMedia)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            } else {
                Timber.d("post: ddvm.image is null")
                checkedMedia.uploadedImageIsOk = false
                runWhenDone(checkedMedia)
            }
        }
    }

}
