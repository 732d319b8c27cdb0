/*
 * Picks the first eligible promotion for a screen from the Patcher config's promotions array, then
 * renders it into an image view with tap handling. Callers must call find first: it stores the
 * Patcher object, the context and the chosen promotion in fields. bind then checks those three
 * fields and the view, and throws IllegalStateException if any of them is null, including when
 * find found nothing. Each promotion is taken in array order through checks on screen, session
 * count, date window, dismissals, impressions, app version, publisher status and locale. The first
 * one to pass is counted as an impression and returned.
 */
package com.cyrorio.liketoknowit.patcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.google.gson.Gson
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.AppUrlRouter
import com.cyrorio.liketoknowit.patcher.model.PromotionObject
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.CustomGlideUrl
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.webview.CustomTabActivityHelper
import com.cyrorio.liketoknowit.utilities.webview.WebViewFallback
import com.cyrorio.liketoknowit.widgets.RsGlideImageView

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONArray
import org.json.JSONException

import timber.log.Timber

class GetTodaysPromotion {

    /**
     * Set by find and read by bind and setPromo; a null after find means no promotion qualified.
     */
    private var mPromotion: PromotionObject? = null
    private var mContext: Context? = null
    private var mPatcher: Patcher? = null

    /**
     * Each call overwrites all three fields, so bind renders the result of the most recent find.
     */
    fun find(viewName: String, context: Context): PromotionObject? {
        mPatcher = Patcher
        mContext = context
        mPromotion = findPromo(viewName)
        return mPromotion
    }

    /**
     * A null image raises the same IllegalStateException as a missing or unsuccessful find.
     */
    fun bind(image: RsGlideImageView?) {
        if (image == null || mPatcher == null || mContext == null || mPromotion == null) {
            throw IllegalStateException("#find() not called or called unsuccessfully.")
        }
        setPromo(image)
    }

    /**
     * Returns the first qualifying promotion or null. A JSONException while reading the array,
     * such as a missing promotions key, is logged and yields null.
     */
    private fun findPromo(viewName: String): PromotionObject? {
        // Comparisons use the device's local date, and both the start day and the end day count as
        // inside the window.
        val today = DateTime().toLocalDate()
        val df = DateTimeFormat.forPattern("yyyy-MM-dd")
        var promotion: PromotionObject
        try {
            val promotionsArray: JSONArray = mPatcher!!.getConfig().getJSONArray("promotions")
            val gson = Gson()
            var i = 0
            val size = promotionsArray.length()
            while (i < size) {
                // Each element is turned back into a JSON string so that Gson can map it onto
                // PromotionObject.
                promotion = gson.fromJson(promotionsArray.getJSONObject(i).toString(), PromotionObject::class.java)

                // A promotion not listed for this view, or needing more app sessions than have
                // been recorded, drops to the i++ at the bottom of the loop.
                if (promotion.viewControllers.contains(viewName) &&
                        AppConfig.getNumberOfSessions() >= promotion.minimumAppSessions) {
                    try {
                        // The Android-specific dates replace the shared ones only when both are
                        // present; if either is empty, startDate and endDate are kept.
                        if (promotion.androidStartDate.isNotEmpty() && promotion.androidEndDate.isNotEmpty()) {
                            promotion.startDate = promotion.androidStartDate
                            promotion.endDate = promotion.androidEndDate
                        }

                        // Dates must match yyyy-MM-dd. A parse failure is caught below and
                        // printed, and the promotion then continues through the remaining checks
                        // with no date window applied.
                        val start = df.parseDateTime(promotion.startDate).toLocalDate()
                        val end = df.parseDateTime(promotion.endDate).toLocalDate()

                        if (today.isBefore(start)) { // too soon
                            i++
                            continue
                        }
                        if (today.isAfter(end)) { // too late
                            i++
                            continue
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // If the user has dismissed this particular ad AND they've dismissed at least the maximum
                    // of times, skip showing the same ad. It's more complicated because older promotions will
                    // not have a limit in them so we also need to check if they have dismissed it since the
                    // beginning of the day, to prevent showing the same ad on the same day.
                    if (promotion.isDismissible && ((promotion.dismissLimit > 0 && AppConfig.getNumberOfTimesAdDismissed(promotion.uuid) >= promotion.dismissLimit) ||
                            !DateTime(AppConfig.getLastTimeDismissedAdWasSeen(promotion.uuid)).toLocalDate().isBefore(today))) {
                        // Example: with dismissLimit 3 and three recorded dismissals, the
                        // promotion is skipped. With dismissLimit 0, it is skipped only if its
                        // last-seen time falls on today or later. A promotion that is not
                        // dismissible skips both tests.
                        i++
                        continue
                    }

                    // Check if this ad has reached the maximum impression limit
                    if(promotion.impressionLimit > 0 && AppConfig.getNumberOfAdImpressions(promotion.uuid) >= promotion.impressionLimit){
                        // With impressionLimit 5 and five recorded impressions, the promotion is
                        // skipped; a limit of 0 or less means there is no cap.
                        i++
                        continue
                    }

                    // A minimumAndroidVersion equal to either of these two exact values excludes
                    // the promotion whatever the installed build is.
                    if (promotion.minimumAndroidVersion == 999999999L || promotion.minimumAndroidVersion == 9999999999L) {
                        i++
                        continue
                    }

                    // 1655 is the app's version code
                    if(promotion.minimumAndroidVersion > 0 && 1655L < promotion.minimumAndroidVersion) {
                        // minimum app version to show ad isn't satisfied
                        i++
                        continue
                    }

                    // Because the comparison is with false, a missing current user (null) does not
                    // skip an influencer-exclusive promotion; only a known non-publisher does.
                    if (promotion.isInfluencerExclusive && User.getCurrentUser()?.isPublisher == false) {
                        i++
                        continue
                    }

                    // An empty includeLocales allows every locale. Otherwise the device language
                    // (for example "en") or its full tag (for example "en-US") must appear in the
                    // list.
                    if(promotion.includeLocales.isNotEmpty()) {
                        if (!promotion.includeLocales.contains(Locale.getDefault().language) &&
                            promotion.includeLocales.contains(Locale.getDefault().toLanguageTag()) == false) {
                            i++
                            continue
                        }
                    }

                    // Only the promotion actually returned has an impression recorded under its
                    // uuid, and later lookups compare that count with impressionLimit.
                    AppConfig.addToAdImpressionCountIfOk(promotion.uuid)
                    return promotion
                }
                // Reached only by promotions that fail the view check or the session check.
                i++
            }
        } catch (e: JSONException) {
            Timber.e("Unable to get promotions from Patcher")
        }
        return null
    }

    /**
     * Every patch item whose name matches the promotion's assetUrl, ignoring case, loads its image
     * into the view and sets a click listener, and the last match's listener is the one that
     * stays. If no item matches, the view is left untouched.
     */
    private fun setPromo(image: RsGlideImageView) {
        mContext?.let { context ->
            mPromotion?.let{ promotion ->
                mPatcher?.let { patcher ->
                    val allPatchItems = patcher.allPatchItems
                    var i = 0
                    val size = allPatchItems.size
                    while (i < size) {
                        val patchItem = allPatchItems[i]

                        if (patchItem.name.equals(promotion.assetUrl, true)) {
                            // The item's url is appended to a fixed asset base path to form the
                            // image address.
                            val promoUrl = "https://static.promo-assets.example/ios/production/consumer/patch/v3/content/" + patchItem.url

                            // The placeholder shows while the image loads, and a
                            // NoProductImageDrawable replaces it if the load fails.
                            RsGlide.load(
                                            Glide.with(context),
                                            CustomGlideUrl(promoUrl, promoUrl),
                                            null)
                                .transition(BitmapTransitionOptions.withCrossFade())
                                .centerCrop()
                                .placeholder(R.drawable.ltk_image_placeholder)
                                .error(NoProductImageDrawable(context))
                                .dontTransform()
                                .into(image)

                            image.setOnClickListener {
                                // The first branch that applies wins. URLs with an app scheme are
                                // posted to the router over MainBus. Otherwise openLinkInApp
                                // chooses between a custom tab and an external viewer.
                                when {
                                    AppUrlRouter.hasScheme(promotion.tapUrl) -> {
                                        MainBus.sBus.post(UrlRouter(promotion.tapUrl))
                                    }
                                    promotion.openLinkInApp -> {
                                        AmplitudeTrackingManager.showWebPage(promotion.tapUrl)

                                        // The URL is upgraded to https for the custom tab. The
                                        // Activity cast needs find to have been given an Activity,
                                        // or the tap throws ClassCastException.
                                        val url = ensureHttps(promotion.tapUrl)
                                        val uri = Uri.parse(url)
                                        CustomTabActivityHelper.openCustomTab(context as Activity, uri, promotion.title, WebViewFallback())
                                    }
                                    else -> {
                                        AmplitudeTrackingManager.showWebPage(promotion.tapUrl)

                                        val webpage = Uri.parse(promotion.tapUrl)
                                        val intent = Intent(Intent.ACTION_VIEW, webpage)
                                        // If no app can handle the ACTION_VIEW intent, the tap
                                        // does nothing beyond the tracking call.
                                        if (intent.resolveActivity(context.packageManager) != null) {
                                            context.startActivity(intent)
                                        }
                                    }
                                }
                            }
                        }
                        i++
                    }
                }
            }
        }
    }

    /**
     * Only a prefix of http that is not already https is rewritten: a URL beginning "http:"
     * becomes "https:", and every other string is returned unchanged.
     */
    private fun ensureHttps(url: String): String =
        if(url.startsWith("http") && !url.startsWith("https")) {
            url.replaceFirst("http", "https")
        } else {
            url
        }

}
