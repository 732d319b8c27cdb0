/*
 * An ImageView that loads remote images, local files and drawable resources through Glide. Each
 * request passes through small helpers that add the placeholder, error drawable, size override and
 * transform suppression read from XML attributes. Bitmap requests then go to a custom target that
 * reports the view's width and the screen's height as the load size. onMeasure resizes the height
 * to the drawable's aspect ratio, or to a square. When track_image is set, a global layout
 * listener added on attach and removed on detach waits a second, checks that the view is visibly
 * on screen, and reports the advertiser once for each new url and advertiser pair that
 * loadForTracking has stored.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide.with
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.producttracking.Track
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.utilities.images.BitmapFitWidthTransform
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide.Companion.load
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl.getGlideUrl
import com.cyrorio.liketoknowit.video.VideoManager

import java.io.File

import kotlin.math.min
import kotlin.math.roundToInt

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

class RsGlideImageView : AppCompatImageView, KoinComponent {

    private var requestListener: RequestListener? = null

    /**
     * Resolved lazily through Koin on first access, which happens inside the tracking listener's
     * isBackgrounded check.
     */
    private val videoManager: VideoManager by inject()

    /**
     * Holds WITHOUT_TRANSFORMATION or FIT_WIDTH_TRANSFORMATION from XML; both bitmapTransformation
     * and bitmapDontTransform read it.
     */
    private var transformation = WITHOUT_TRANSFORMATION
    private val zeroRect = Rect(0, 0, 0, 0)
    /**
     * Converts 10 dp to pixels with the system density. On a 480 dpi screen this is 10 * 3 = 30
     * px, the smallest visible width and height that isVisible accepts.
     */
    private val minPeekInPixels = convertDpToPixel(10.toFloat()).toInt()

    /**
     * Created for every instance, but registered only when trackImage is true.
     */
    private val trackImageListener: ViewTreeObserver.OnGlobalLayoutListener? = TrackImageListener(this)
    private var rsScaleType = 0
    private var trackImage = false
    private var trackUrl: String? = null
    private var placeholderDrawable: Drawable? = null
    private var errorPlaceholderDrawable: Drawable? = null
    /**
     * A value of zero or less means bitmapOverrideSize leaves the request size alone.
     */
    private var overrideSize = 0

    internal var url: String? = null
    internal var advertiser: String? = null
    internal var from: String? = null
    /**
     * lastUrl and lastAdvertiser hold the pair last reported, so the same image is not tracked
     * twice in a row.
     */
    internal var lastUrl: String? = null
    internal var lastAdvertiser: String? = null
    /**
     * Wall-clock time before which further layout callbacks are ignored, so tracking checks start
     * at most once every 500 ms.
     */
    internal var treeObserverNextCheckMs: Long = 0

    /**
     * Reads no attributes, so every field keeps its default: aspect scaling, no tracking, no
     * placeholders and no override size.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RsGlideImageView, defStyleAttr, 0)
            rsScaleType = a.getInt(R.styleable.RsGlideImageView_rsScaleType, SCALE_TYPE_ASPECT)
            trackImage = a.getBoolean(R.styleable.RsGlideImageView_track_image, false)
            trackUrl = a.getString(R.styleable.RsGlideImageView_track_url)
            transformation = a.getInt(R.styleable.RsGlideImageView_transformation, WITHOUT_TRANSFORMATION)
            placeholderDrawable = typedDrawable(a, R.styleable.RsGlideImageView_placeholder)
            errorPlaceholderDrawable = typedDrawable(a, R.styleable.RsGlideImageView_error_placeholder)
            overrideSize = a.getInt(R.styleable.RsGlideImageView_override_size, 0)

            // When this is set, NoProductImageDrawable replaces any error_placeholder read just
            // above.
            val isErrorPlaceholderShown = a.getBoolean(R.styleable.RsGlideImageView_is_error_placeholder_shown, false)
            if (isErrorPlaceholderShown) {
                errorPlaceholderDrawable = NoProductImageDrawable(context)
            }

            // The TypedArray must not be read after recycle, so every attribute is fetched before
            // this line.
            a.recycle()
        }
    }

    /**
     * Delegates with defStyleAttr 0, so only attributes set directly on the view apply.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adding the listener here and removing it in onDetachedFromWindow keeps registration
        // paired with the view's time in a window.
        if (trackImage && trackImageListener != null) {
            viewTreeObserver.addOnGlobalLayoutListener(trackImageListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (trackImage && trackImageListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(trackImageListener)
            Timber.d("RsGlideImageView: trackImageListener removed")
        }
    }

    /**
     * Returns true only when the view is shown, has a non-empty global visible rectangle, and both
     * visible sides exceed minPeekInPixels. With a 30 px threshold, a view scrolled so that only
     * 20 px of its height shows counts as not visible.
     */
    private fun isVisible(view: View?): Boolean {
        if (view == null) return false
        if (!view.isShown) {
            return false
        }
        val currentViewRect = Rect()
        val partiallyVisible = view.getGlobalVisibleRect(currentViewRect)
        return partiallyVisible && currentViewRect != zeroRect
            && currentViewRect.right - currentViewRect.left > minPeekInPixels
            && currentViewRect.bottom - currentViewRect.top > minPeekInPixels
    }

    private fun convertDpToPixel(dp: Float): Float {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // 160 dpi is the baseline density, so px = dp * densityDpi / 160, rounded to whole pixels.
        val px = dp * (metrics.densityDpi / 160f)
        return px.roundToInt().toFloat()
    }

    /**
     * Each load gets a fresh Target, so the display size cached inside it belongs to that request.
     */
    private fun newTarget(): BitmapImageViewTarget {
        return Target(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height from the previous measure pass, used to keep the layout steady while no
        // drawable is set.
        val originalHeight = measuredHeight
        val drawable = drawable
        // aspectRatio starts as the intrinsic width, not a ratio; the ratio is formed later in the
        // division measuredWidth * height / aspectRatio. A value of -1 marks a missing drawable.
        var aspectRatio: Float = if (drawable != null) drawable.intrinsicWidth.toFloat() else -1f
        var height: Float = if (drawable != null) drawable.intrinsicHeight.toFloat() else -1f
        // With no drawable but a prior height, the view keeps that height exactly, so it does not
        // collapse between clearing and the next image.
        if (originalHeight > 0 && height == -1f && aspectRatio == -1f) {
            super.onMeasure(
                widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                    originalHeight, View.MeasureSpec.EXACTLY
                )
            )
            return
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = measuredWidth

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        // There is nothing to adjust if the width is unknown or the parent has fixed the height.
        if (measuredWidth <= 0 || heightMode == View.MeasureSpec.EXACTLY) {
            return
        }
        var desiredHeight: Int
        if (rsScaleType == SCALE_TYPE_SQUARE) {
            desiredHeight = measuredWidth
        } else {
            // A width that is not positive, from a missing drawable or one without an intrinsic
            // size, falls back to the measured width.
            if (aspectRatio <= 0) aspectRatio = measuredWidth.toFloat()
            val measuredHeight = measuredHeight
            // With no drawable, the measured height is kept if it exceeds half the width.
            // Otherwise, and for drawables without an intrinsic height, the height falls back to
            // the width, which makes the view square.
            if (height == -1f && measuredHeight.toFloat() > measuredWidth / 2f) {
                height = measuredHeight.toFloat()
            } else if (height <= 0) {
                height = measuredWidth.toFloat()
            }
            // For example, a width of 1080 and a 400x600 drawable give 1080 * 600 / 400 = 1620.
            desiredHeight = DataUtilities.toInt(measuredWidth * height / aspectRatio)
        }
        if (heightMode == View.MeasureSpec.AT_MOST) {
            val desiredHeightSize = View.MeasureSpec.getSize(heightMeasureSpec)
            // An AT_MOST parent caps the result; a 1200 cap turns the 1620 above into 1200.
            desiredHeight = min(desiredHeight, desiredHeightSize)
        }
        // measuredHeight here is the view property set by the first super.onMeasure, so a second
        // measure pass is skipped when it already matches.
        if (desiredHeight == measuredHeight) {
            return
        }
        // Re-measures with both dimensions exact, so the computed height is the one that takes
        // effect.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(
                measuredWidth, View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY)
        )

    }

    /**
     * Builds a low-resolution preview from a width-sized URL produced by NetworkImageHelper,
     * overridden to width x height. The "thumb" cache key prefix keeps it apart from the full
     * image's key. A null url becomes an empty string, and the method returns null when
     * getGlideUrl gives null.
     */
    private fun bitmapThumbnail(url: String?, cacheKey: String, width: Int, height: Int): RequestBuilder<Bitmap>? {
        Timber.d("url: %s", url)
        val glideUrl = getGlideUrl(NetworkImageHelper.getSizedImageUrl(url ?: "", width), "thumb$cacheKey")
        if (glideUrl != null) {
            return bitmapDontTransform(
                load(with(this), glideUrl, bitmapTransformation).override(
                    width,
                    height
                )
            )
        }
        return null
    }

    /*
     * RsGlideUrl
     */
    fun load(context: Context, url: String?, cacheKey: String, width: Int, height: Int) {
        // Builds a full-size bitmap request with the placeholder and error drawables, a listener
        // that leaves the loop count alone, the thumbnail from bitmapThumbnail, and 24 px rounded
        // corners. The url field used for tracking is set only when getGlideUrl succeeds. The
        // error log is reached when getGlideUrl gives null.
        Timber.d("url: %s", url)
        val glideUrl = getGlideUrl(url, cacheKey)
        if (glideUrl != null) {
            this.url = url
            if (bitmapErrorPlaceholder(
                    bitmapPlaceholder(
                        bitmapDontTransform(
                            load(with(this), glideUrl, bitmapTransformation)
                        )
                    )
                ).listener(
                    TRequestListener(
                        requestListener,
                        -1
                    )
                ).thumbnail(
                    bitmapThumbnail(url, cacheKey, width, height)
                ).transform(RoundedCorners(24))
                    .into(newTarget()) != null
            ) {
                return
            }
        }

        Timber.e("Glide load error: url=$url, possibly profile or product id: $cacheKey")
    }

    /**
     * Delegates to the three-argument load, which crops the image to a circle.
     */
    fun load(context: Context?, url: String?, cacheKey: String?, hasThu: Boolean) {
        Timber.d("url: %s", url)
        load(context, url, cacheKey)
    }

    /**
     * A circle-cropped bitmap load that applies the size override. Passing a null transformation
     * means no fit-width transform is added here.
     */
    fun load(context: Context?, url: String?, cacheKey: String?) {
        Timber.d("url: %s", url)
        val glideUrl = getGlideUrl(url, cacheKey)
        if (glideUrl != null) {
            if (bitmapOverrideSize(
                    bitmapErrorPlaceholder(
                        bitmapPlaceholder(
                            load(
                                with(this),
                                glideUrl,
                                null as BitmapTransformation?
                            ).listener(TRequestListener(requestListener, -1))
                        )
                    )
                ).apply(RequestOptions.circleCropTransform()).into(newTarget()) != null
            ) return
        }
        Timber.e("Glide load error: url=$url, possibly profile or product id: $cacheKey")
    }

    /**
     * The same chain as the circle load, but with 24 px rounded corners instead of a circle crop.
     */
    fun load(url: String?, cacheKey: String?) {
        Timber.d("url: %s", url)
        val glideUrl = getGlideUrl(url, cacheKey)
        if (glideUrl != null) {
            if (bitmapOverrideSize(
                    bitmapErrorPlaceholder(
                        bitmapPlaceholder(
                            load(
                                with(this),
                                glideUrl,
                                null as BitmapTransformation?
                            ).listener(TRequestListener(requestListener, -1))
                        )
                    )
                ).transform(RoundedCorners(24)).into(newTarget()) != null
            ) return
        }
        Timber.e("Glide load error: url=$url, possibly profile or product id: $cacheKey")
    }

    /**
     * Like load(url, cacheKey), but with 96 px corners for product variant images.
     */
    fun loadForProductVariants(url: String?, cacheKey: String?) {
        Timber.d("url: %s", url)
        val glideUrl = getGlideUrl(url, cacheKey)
        if (glideUrl != null) {
            if (bitmapOverrideSize(
                    bitmapErrorPlaceholder(
                        bitmapPlaceholder(
                            load(
                                with(this),
                                glideUrl,
                                null as BitmapTransformation?
                            ).listener(TRequestListener(requestListener, -1))
                        )
                    )
                ).transform(RoundedCorners(96)).into(newTarget()) != null
            ) return
        }
        Timber.e("Glide load error: url=$url, possibly profile or product id: $cacheKey")
    }

    /**
     * Loads a local file, using the fit-width transform when it is configured, and rounds the
     * corners by 24 px.
     */
    fun load(context: Context?, file: File?) {
        bitmapOverrideSize(
            bitmapErrorPlaceholder(
                bitmapPlaceholder(
                    load(
                        with(this),
                        file,
                        bitmapTransformation
                    ).listener(TRequestListener(requestListener, -1))
                )
            )
        ).transform(RoundedCorners(24)).into(newTarget())
    }

    /**
     * When track is true, it stores the product's image url, retailer name and source for the
     * layout listener. Otherwise it clears them, so the listener's non-empty checks skip this
     * view. It returns an unstarted request for the caller to finish, or null for a null product
     * or when getGlideUrl gives null.
     */
    fun loadForTracking(
        context: Context,
        product: Product?,
        from: String,
        track: Boolean = true
    ): RequestBuilder<Bitmap>? {
        if (product == null) return null
        if (track) {
            url = product.imageUrl
            advertiser = product.retailerDisplayName
            this.from = from
        } else {
            url = null
            advertiser = null
            this.from = null
        }
        val glideUrl = getGlideUrl(product.imageUrl.toString(), null)
        if (glideUrl != null) {
            return load(with(context), glideUrl, null)
        }
        return null
    }

    /**
     * Loads a resource into a DrawableImageViewTarget, so animated drawables such as GIFs keep
     * their drawable form, and crops it to a circle.
     */
    fun load(context: Context?, drawableId: Int) {
        load(with(this), drawableId, null).listener(
            TRequestListener(
                requestListener,
                -1
            )
        ).apply(RequestOptions.circleCropTransform()).into(DrawableImageViewTarget(this))
    }

    /**
     * maxLoopCount goes to TRequestListener, which applies it to a GifDrawable; -1 keeps the GIF's
     * own loop count.
     */
    fun load(context: Context?, drawableId: Int, maxLoopCount: Int) {
        load(with(this), drawableId).listener(
            TRequestListener(
                requestListener,
                maxLoopCount
            )
        ).dontTransform().into(DrawableImageViewTarget(this))
    }

    private fun bitmapPlaceholder(requestBuilder: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> {
        return if (placeholderDrawable != null) {
            requestBuilder.placeholder(placeholderDrawable)
        } else {
            requestBuilder
        }
    }

    private fun bitmapErrorPlaceholder(requestBuilder: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> {
        return if (errorPlaceholderDrawable != null) {
            requestBuilder.error(errorPlaceholderDrawable)
        } else {
            requestBuilder
        }
    }

    private fun bitmapOverrideSize(requestBuilder: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> {
        return if (overrideSize > 0) {
            requestBuilder.override(overrideSize)
        } else {
            requestBuilder
        }
    }

    /**
     * Disables transforms unless fit-width is configured, so a BitmapFitWidthTransform passed to
     * load is not cancelled.
     */
    private fun bitmapDontTransform(requestBuilder: RequestBuilder<Bitmap>): RequestBuilder<Bitmap> {
        return if (transformation != FIT_WIDTH_TRANSFORMATION) {
            requestBuilder.dontTransform()
        } else {
            requestBuilder
        }
    }

    fun setRequestListener(listener: RequestListener?) {
        requestListener = listener
    }

    /**
     * Cancels any pending Glide request for this view and removes the image. Exceptions from
     * with(this), such as when the context no longer exists, are logged instead of thrown.
     */
    fun clear() {
        try {
            with(this).clear(this)
            setImageDrawable(null)
        } catch (e: Exception) {
            Timber.e("rsglideimageview: Unable to clear ImageView, context no longer exists")
        }
    }

    /**
     * Returns a new BitmapFitWidthTransform on each access when fit-width is configured, and null
     * otherwise.
     */
    val bitmapTransformation: BitmapTransformation?
        get() {
            if (transformation == FIT_WIDTH_TRANSFORMATION) {
                Timber.d("Fit Width transform")
                return BitmapFitWidthTransform()
            }
            Timber.d("Null TRANSFORMATION")
            return null
        }

    /**
     * Reports the view's width but the display's height as the load size, so Glide decodes at the
     * view's width while using the full screen height as the height limit.
     */
    private class Target(view: RsGlideImageView) :
        BitmapImageViewTarget(view) {
        private val mView: RsGlideImageView
        private var displayDimens: Point? = null
        override fun getSize(cb: SizeReadyCallback) {
            super.getSize { width, _ -> cb.onSizeReady(width, displayDimens().y) }
        }

        /**
         * The display size is looked up once and then reused for later size requests.
         */
        private fun displayDimens(): Point {
            if (displayDimens != null) {
                return displayDimens as Point
            }
            val wm = mView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            displayDimens = Point()
            wm.getDefaultDisplay().getSize(displayDimens)
            return displayDimens!!
        }

        init {
            mView = view
        }
    }

    private class TrackImageListener(private val view: RsGlideImageView) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Skips work while the app is backgrounded and starts at most one check every 500 ms.
            if (!view.videoManager.isBackgrounded && System.currentTimeMillis() >= view.treeObserverNextCheckMs) {
                view.treeObserverNextCheckMs = System.currentTimeMillis() + 500
                // Runs on the main dispatcher, so the delayed visibility check can read view
                // state.
                CoroutineScope(Dispatchers.Main).launch {
                    // Wait before checking visibility and tracking the image.
                    delay(1000)
                    if (view.isVisible(view)) {
                        // Reports only when both url and advertiser are non-empty and the pair
                        // differs from the one last reported.
                        if (!view.url.isNullOrEmpty() && !view.advertiser.isNullOrEmpty() && (
                                view.url != view.lastUrl || view.advertiser != view.lastAdvertiser)
                        ) {
                            view.lastUrl = view.url
                            view.lastAdvertiser = view.advertiser
                            Timber.d("RsGlideImageView: %s, %s, %s", view.url, view.advertiser, view.from)
                            Track.get().track(view.advertiser ?: "<none>", User.getCurrentUser()?.userId ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapts Glide's listener to RequestListener. Returning true tells Glide the event was handled
     * and the target should not be updated, so a missing listener returns false and Glide proceeds
     * normally.
     */
    private class TRequestListener<T>(var mRequestListener: RequestListener?, var mLoopCount: Int) :
        com.bumptech.glide.request.RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<T>,
            isFirstResource: Boolean
        ): Boolean {
            return mRequestListener?.onError() ?: false
        }

        override fun onResourceReady(
            resource: T,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<T>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Only GIF results take the loop count, and only when it is not -1.
            if (resource is GifDrawable) {
                if (mLoopCount != -1) {
                    resource.setLoopCount(mLoopCount)
                }
            }
            return mRequestListener?.onResourceReady() ?: false
        }
    }

    /**
     * Both methods return whether the event was handled; true stops Glide from updating the
     * target.
     */
    interface RequestListener {
        fun onResourceReady(): Boolean
        fun onError(): Boolean
    }

    companion object {
        const val WITHOUT_TRANSFORMATION = -1
        const val FIT_WIDTH_TRANSFORMATION = 1

        const val SCALE_TYPE_ASPECT = 0
        const val SCALE_TYPE_SQUARE = 1

        /**
         * Checks whether the array object is a Context or Resources and routes those cases through
         * the FS helper; anything else is read with getDrawable.
         */
        private fun typedDrawable(array: TypedArray, attr: Int): Drawable? {
            return when (array as Any) {
                is Context -> {
                    FS.Resources_getDrawable(array as Context, attr)
                }
                is Resources -> {
                    FS.Resources_getDrawable(array as Resources, attr)
                }
                else -> {
                    array.getDrawable(attr)
                }
            }
        }
    }
}
