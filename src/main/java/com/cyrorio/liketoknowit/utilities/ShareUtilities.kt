/*
 * Builds shopltk.com share links and opens Android share choosers for publishers, brands,
 * collections, products, hashtags and wish collections. Plain link shares hand a URL to a
 * ShareCompat chooser. The richer shares query every activity that handles ACTION_SEND and build
 * one explicitly targeted intent per activity, with text, subject and sometimes an image stream
 * chosen by package. They also copy text to the clipboard and attach those intents as
 * EXTRA_INITIAL_INTENTS to a chooser built from a generic text/plain builder. Collection and wish
 * collection shares store tracking values in object-level fields that later shareSuccess calls
 * read, so these fields are shared by every caller of the singleton.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.compose.kotlinextensions.publisherEncoding
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.hashtags.giftguides.GiftGuidesByPublisherListFragment
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import common.extensions.KotlinExtensions.nullIfBlank
import models.StaticHashTag

/**
 * A class for sharing things in Like To Know It
 */
object ShareUtilities {
    /**
     * Shared state of the singleton: shareWishCollection sets all four, shareCollection sets all
     * but shareHash, and every shareSuccess call reads them, so shareProduct reports whatever the
     * last collection share left, or empty strings if none has run.
     */
    private var type = ""
    private var displayName = ""
    private var collectionID = ""
    private var shareHash = ""

    /**
     * If displayName is null, the safe call yields null and the string template writes the literal
     * text null into the URL path.
     */
    fun sharePublisher(publisher: Publisher, activity: Activity) {
        ShareCompat.IntentBuilder.from(activity)
                .setText("https://www.shopltk.com/explore/${publisher.profile.displayName?.publisherEncoding()}")
                .setType("text/plain")
                .startChooser()
    }

    /**
     * Same link as sharePublisher with the query tab=posts appended.
     */
    fun sharePublisherWithPostsTab(publisher: Publisher, activity: Activity){
        ShareCompat.IntentBuilder.from(activity)
            .setText("https://www.shopltk.com/explore/${publisher.profile.displayName?.publisherEncoding()}?tab=posts")
            .setType("text/plain")
            .startChooser()
    }

    fun shareBrand(brandName: String, activity: Activity) {
        ShareCompat.IntentBuilder.from(activity)
                .setText("https://www.shopltk.com/brands/${brandName.publisherEncoding()}")
                .setType("text/plain")
                .startChooser()
    }

    /**
     * The name is encoded here and encoded again inside collectionDeepLink, so it passes through
     * publisherEncoding twice.
     */
    fun shareCollection(displayName: String, collectionId: String, activity: Activity) {
        ShareCompat.IntentBuilder.from(activity)
                .setText(collectionDeepLink(displayName.publisherEncoding(), collectionId))
                .setType("text/plain")
                .startChooser()
    }

    /**
     * Only displayName is encoded here; collectionId is inserted as given.
     */
    fun collectionDeepLink(displayName: String, collectionId: String): String {
        return "https://www.shopltk.com/explore/${displayName.publisherEncoding()}/collections/$collectionId"
    }

    private fun filterOutDuplicate(shareText: String, subject: String, context: Context): String {
        val defaultText = context.getString(R.string.check_out_this_look_from_ltk_X)
        val index = defaultText.indexOf("%")
        val startingText = defaultText.subSequence(0, if (index == -1) defaultText.length else index)
        if (shareText.startsWith(startingText) && subject.startsWith(startingText))
            return ""
        else
            return subject
    }

    /**
     * The context must be an Activity; the cast throws ClassCastException otherwise.
     */
    fun shareProduct(ltk: LtkWithPublisher, uri: Uri, context: Context, productId: String) {
        val targetedShareIntents = mutableListOf<Intent>()
        val shareIntent = Intent(Intent.ACTION_SEND)
        val sharingIntent = ShareCompat.IntentBuilder.from(context as Activity)

        // The query has no MIME type and flags 0; each resolved activity gets one targeted intent,
        // and an empty result leaves the chooser with no initial intents.
        val launchables = context.packageManager.queryIntentActivities(shareIntent, 0)

        for (i in launchables.indices) {

            val info = launchables[i]
            val packageName = info.activityInfo.packageName

            val targetedShareIntent = Intent(Intent.ACTION_SEND)

            //Add subject  here too
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getSubjectText(context))

            // Text and subject do not depend on the loop variable, so every pass recomputes the
            // same values; the clipboard is written only inside the loop, so nothing is copied
            // when no activity resolves.
            val intentText = getShareText(ltk, context, productId)
            val intentSubject = getSubjectText(ltk, context, productId).let { filterOutDuplicate(intentText, it, context) }

            copyTextToClipboard(intentText, context)

            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, intentText)
            // putExtra with the same key replaces the subject written earlier in this pass.
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, intentSubject)

            // The generic builder receives the same values on each pass; it stays text/plain and
            // is what the chooser itself is created from.
            configureIntentForGenericShare(sharingIntent, intentText, intentSubject, uri)

            // Facebook and Pinterest get only the LTK's shareUrl as text/plain (empty if null),
            // with no image. X, Gmail and all other packages get an image/jpeg stream plus text
            // and subject through the two file overloads.
            when {
                packageName == SocialNetworkPackage.FACEBOOK -> configureIntentForSocialNetwork(targetedShareIntent, ltk.ltk.shareUrl ?: "")
                packageName == SocialNetworkPackage.PINTEREST -> configureIntentForSocialNetwork(targetedShareIntent, ltk.ltk.shareUrl ?: "")
                packageName == SocialNetworkPackage.X -> configureIntentForSocialNetwork(targetedShareIntent, uri, intentText, intentSubject)
                packageName == SocialNetworkPackage.GMAIL -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentSubject, uri)
                else -> configureIntentForSocialNetwork(targetedShareIntent, uri, intentText, intentSubject)
            }
            // Package and class name pin each intent to exactly the activity that was resolved.
            targetedShareIntent.setPackage(packageName)
            targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
            targetedShareIntents.add(targetedShareIntent)
        }

        val chooserIntent = sharingIntent.createChooserIntent()
        // Tracking fires when the chooser is built, before the user picks a target.
        EventTrackingManager.shareSuccess(collectionID, displayName, shareHash, type)
        // The targeted intents appear in the chooser ahead of the targets of the generic
        // text/plain intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())

        KotlinExtensions.startActivity(chooserIntent, context)
    }

    fun shareHashtag(imageUri: Uri, publisher: Publisher?, hashtag: StaticHashTag, context: Context,
                     isNewGiftGuide: Boolean = false, giftGuideName: String = "") {
        // This hashtag share text is passed below as the url argument of the gift guide message.
        val shareText = GiftGuidesByPublisherListFragment.shareForHashtag(publisher, hashtag)
        val targetedShareIntents = mutableListOf<Intent>()
        val shareIntent = Intent(Intent.ACTION_SEND)
        val sharingIntent = ShareCompat.IntentBuilder.from(context as Activity)
        val launchables = context.packageManager.queryIntentActivities(shareIntent, 0)

        for (i in launchables.indices) {
            val info = launchables[i]
            val packageName = info.activityInfo.packageName
            val targetedShareIntent = Intent(Intent.ACTION_SEND)

            // The guide name is giftGuideName unless nullIfBlank maps it to null, in which case
            // hashtag.title is used.
            val intentText = newGiftGuideGetShareText(context, giftGuideName.nullIfBlank() ?: hashtag.title, shareText)
            val intentSubject = giftGuideGetShareSubject(context)


            copyTextToClipboard(intentText, context)

            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, intentText)
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, intentSubject)

            configureIntentForGenericShare(sharingIntent, intentText, intentSubject, imageUri)

            // Every branch writes intentText into EXTRA_TEXT, replacing the value put above.
            // Facebook gets text/plain only, Pinterest and Gmail get intentText as both text and
            // subject with the image, and X and others get text and image while keeping the
            // subject already set.
            when {
                packageName == SocialNetworkPackage.FACEBOOK -> configureIntentForSocialNetwork(targetedShareIntent, intentText)
                packageName == SocialNetworkPackage.PINTEREST -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentText, imageUri)
                packageName == SocialNetworkPackage.X -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
                packageName == SocialNetworkPackage.GMAIL -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentText, imageUri)
                else -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
            }
            targetedShareIntent.setPackage(packageName)
            targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
            targetedShareIntents.add(targetedShareIntent)
        }

        val chooserIntent = sharingIntent.createChooserIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())

        KotlinExtensions.startActivity(chooserIntent, context)
    }

    fun shareWishCollection(wishCollection: WishCollection, deepLink: String, context: Context, imageUri: Uri, referrer: String,
                            rootReferrer: String, type: String) {

        // These fields must be set before shareSuccess at the end, which reads them rather than
        // the parameters.
        this.type = type

        // toString on a null displayName stores the text null, while the share text below falls
        // back to an empty string instead.
        this.displayName = wishCollection.displayName.toString()
        this.collectionID = wishCollection.id
        this.shareHash = wishCollection.shareHash.toString()
        val targetedShareIntents = mutableListOf<Intent>()
        val sharingIntent = ShareCompat.IntentBuilder.from(context as Activity)
        val shareIntent = Intent(Intent.ACTION_SEND)
        val launchables = context.packageManager.queryIntentActivities(shareIntent, 0)

        for (i in launchables.indices) {
            val info = launchables[i]
            val packageName = info.activityInfo.packageName
            val targetedShareIntent = Intent(Intent.ACTION_SEND)

            val intentText = getShareText(context, deepLink, wishCollection.displayName ?: "")
            val intentSubject = getSubjectText(wishCollection, context)
            copyTextToClipboard(intentText, context)

            // The builder is set here and again with the same values by
            // configureIntentForGenericShare.
            sharingIntent.setSubject(intentSubject)
            sharingIntent.setText(intentText)
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, intentText)
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, intentSubject)

            configureIntentForGenericShare(sharingIntent, intentText, intentSubject, imageUri)

            // Facebook gets link text only, Pinterest and Gmail get text, subject and image, and X
            // and others get text and image, keeping the subject put above.
            when {
                packageName == SocialNetworkPackage.FACEBOOK -> configureIntentForSocialNetwork(targetedShareIntent, intentText)
                packageName == SocialNetworkPackage.PINTEREST -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentSubject, imageUri)
                packageName == SocialNetworkPackage.X -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
                packageName == SocialNetworkPackage.GMAIL -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentSubject, imageUri)
                else -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
            }
            targetedShareIntent.setPackage(packageName)
            targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
            targetedShareIntents.add(targetedShareIntent)
        }

        // Order: metadata, then chooser creation, then shareSuccess with the stored fields, then
        // context.startActivity is called directly.
        EventTrackingManager.getShareMetaData(referrer, rootReferrer, type)
        val chooserIntent = sharingIntent.createChooserIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
        EventTrackingManager.shareSuccess(collectionID, displayName, shareHash, this.type)
        context.startActivity(chooserIntent)
    }

    /**
     * shareHash is not assigned here, so shareSuccess sends whatever shareHash the last
     * shareWishCollection call stored.
     */
    fun shareCollection(collection: Collection, ltkWithPublisher: LtkWithPublisher,
                        context: Context, imageUri: Uri, referrer: String, rootReferrer: String, type: String) {

        this.type = type
        this.displayName = ltkWithPublisher.publisher?.profile?.displayName ?: ""
        this.collectionID = collection.collectionId ?: ""
        val targetedShareIntents = mutableListOf<Intent>()
        val sharingIntent = ShareCompat.IntentBuilder.from(context as Activity)
        val shareIntent = Intent(Intent.ACTION_SEND)
        val launchables = context.packageManager.queryIntentActivities(shareIntent, 0)

        for (i in launchables.indices) {
            val info = launchables[i]
            val packageName = info.activityInfo.packageName
            val targetedShareIntent = Intent(Intent.ACTION_SEND)

            // The name is encoded here and again inside collectionDeepLink.
            val intentText = collectionDeepLink(this.displayName.publisherEncoding(), collectionID)
            // The subject uses the unencoded name, e.g. "Sam" gives "Sam's collection on LTK".
            val intentSubject =getSubjectText(displayName)
            // The clipboard gets the subject and link on two lines, unlike the intents, which
            // carry them separately.
            copyTextToClipboard(intentSubject+"\n"+intentText, context)

            sharingIntent.setSubject(intentSubject)
            sharingIntent.setText(intentText)
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, intentText)
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, intentSubject)

            configureIntentForGenericShare(sharingIntent, intentText, intentSubject, imageUri)

            when {
                packageName == SocialNetworkPackage.FACEBOOK -> configureIntentForSocialNetwork(targetedShareIntent, intentText)
                packageName == SocialNetworkPackage.PINTEREST -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentSubject, imageUri)
                packageName == SocialNetworkPackage.X -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
                packageName == SocialNetworkPackage.GMAIL -> configureIntentForSocialNetwork(targetedShareIntent, intentText, intentSubject, imageUri)
                else -> configureIntentForSocialNetwork(targetedShareIntent, imageUri, intentText)
            }
            targetedShareIntent.setPackage(packageName)
            targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
            targetedShareIntents.add(targetedShareIntent)
        }

        EventTrackingManager.getShareMetaData(referrer, rootReferrer, type)
        val chooserIntent = sharingIntent.createChooserIntent()
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
        EventTrackingManager.shareSuccess(collectionID, displayName, shareHash, this.type)
        context.startActivity(chooserIntent)
    }


    /**
     * Sets up the intent for sharing to a non-generic option with a file.
     */
    private fun configureIntentForSocialNetwork(targetedShareIntent: Intent, uri: Uri, text: String, subject: String? = null) {
        // Only a non-null subject is written, so the two-argument calls keep the subject already
        // on the intent.
        if (subject != null) {
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text)
        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        targetedShareIntent.type = "image/jpeg"
    }

    /**
     * Sets up the intent for sharing to a non-generic option with only a link.
     */
    private fun configureIntentForSocialNetwork(targetedShareIntent: Intent, text: String) {
        // No stream is attached, so the receiving app sees a plain text share.
        targetedShareIntent.type = "text/plain"
        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text)
    }

    /**
     * Parameter order (String, String, Uri) separates this overload from the (Uri, String,
     * String?) one; it always writes the subject.
     */
    private fun configureIntentForSocialNetwork(targetedShareIntent: Intent, text: String, subject: String, uri: Uri) {
        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text)
        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        targetedShareIntent.type = "image/jpeg"
    }


    /**
     * Sets up the chooser builder for sharing by text.
     */
    private fun configureIntentForGenericShare(sharingIntent: ShareCompat.IntentBuilder, text: String, subject: String, uri: Uri) {
        // No stream is set here, so any image reaches apps only through the targeted intents.
        sharingIntent.setText(text)
        sharingIntent.setSubject(subject)
        sharingIntent.setType("text/plain")
    }

    /**
     * Builder form of the file share: text plus image/jpeg stream, no subject.
     */
    private fun configureIntentForSocialNetwork(sharingIntent: ShareCompat.IntentBuilder, uri: Uri, text: String) {
        sharingIntent.setText(text)
        sharingIntent.setStream(uri)
        sharingIntent.setType("image/jpeg")
    }

    private fun configureIntentForSocialNetwork(sharingIntent: ShareCompat.IntentBuilder, text: String) {
        sharingIntent.setType("text/plain")
        sharingIntent.setText(text)
    }

    /**
     * Builder form of the text, subject and image share.
     */
    private fun configureIntentForSocialNetwork(sharingIntent: ShareCompat.IntentBuilder, text: String, subject: String, uri: Uri) {
        sharingIntent.setText(text)
        sharingIntent.setSubject(subject)
        sharingIntent.setStream(uri)
        sharingIntent.setType("image/jpeg")
    }
    /**
     * The url is passed as the first format argument and the name as the second, matching the
     * order the resource expects.
     */
    fun newGiftGuideGetShareText(context: Context, name: String, url: String): String {
        return context.getString(R.string.gift_guide_guide_share_message, url, name)
    }
    fun giftGuideGetShareSubject(context: Context): String {
        return context.resources.getString(R.string.gift_guide_guide_share_subject)
    }

    /**
     * Picks one of four templates. isGiftGuide chooses between gift guide and wishlist wording,
     * and a null or empty name selects the variant without a name. A blank name such as " " still
     * counts as present.
     */
    private fun getShareText(context: Context, url: String, name: String?, isGiftGuide: Boolean = false): String {
        return if (isGiftGuide) {
            if (name != null && !name.isNullOrEmpty()) {
                context.resources.getString(R.string.string_check_out_this_gift_guide_from_string_on_ltk, url, name)
            } else {
                context.resources.getString(R.string.string_check_out_this_gift_guide_on_ltk, url)
            }
        } else {
            if (name != null && !name.isNullOrEmpty()) {
                context.resources.getString(R.string.wishlist_share_message_1, url, name)
            } else {
                context.resources.getString(R.string.string_check_these_out_on_ltk, url)
            }
        }
    }


    /**
     * Looks up the product by id. A gift guide product gets a productsets URL built from the
     * encoded publisher name (null becomes "null" in the template), the LTK id and the product id.
     * Otherwise the sanitized shareUrl is used, with look wording when productId is empty and item
     * wording, which also takes the productId, when it is not. Each is followed by a newline and a
     * download line.
     */
    private fun getShareText(ltk: LtkWithPublisher, context: Context, productId: String): String {
        val product = ltk.products?.firstOrNull { it.id == productId }
        if(product != null && product.isGiftGuideProduct) {
            val publisherName = ltk.publisher?.profile?.displayName?.publisherEncoding()
            return context.resources.getString(
                R.string.gift_guide_product_share_message,
                "https://www.shopltk.com/explore/$publisherName/productsets/${ltk.ltk.id}/${product.id}",
                ltk.ltk.title
            )
        } else {
            var shareText = sanitizeShareUrl(ltk.ltk.shareUrl)

            return when (productId.isEmpty()) {
                true -> context.getString(R.string.check_out_this_look_from_ltk_X, shareText) + "\n" + context.getString(R.string.download_the_ltk_app_to_see)
                false -> context.getString(R.string.check_out_this_item_i_found_on_ltk_X, shareText, productId) + "\n" + context.getString(R.string.download_the_ltk_app_to_take_a_look)
            }


        }
    }

    /**
     * Returns "" for null, blank or the literal text "null", so " " and "null" both become "",
     * while any other URL is returned unchanged.
     */
    internal fun sanitizeShareUrl(shareUrl: String?): String = shareUrl.takeUnless { it.isNullOrBlank() || it == "null"} ?: ""


    /**
     * The non-gift-guide subject is the look template with an empty argument, which is exactly the
     * fixed prefix filterOutDuplicate compares against.
     */
    private fun getSubjectText(ltk: LtkWithPublisher, context: Context, productId: String): String {
        val product = ltk.products?.firstOrNull { it.id == productId }
        if(product != null && product.isGiftGuideProduct) {
            return context.resources.getString(R.string.gift_guide_product_share_subject)
        } else {
            return context.resources.getString(R.string.check_out_this_look_from_ltk_X, "")
        }
    }

    /**
     * Same subject as the non-gift-guide branch above, without any product check.
     */
    private fun getSubjectText(context: Context): String {
        return context.getString(R.string.check_out_this_look_from_ltk_X, "")
    }

    private fun getSubjectText(collection: WishCollection, context: Context): String {

        // The collection's display name fills the subject template's argument.
        return context.resources.getString(R.string.wishlist_share_subject_1, collection.displayName)
    }

    /**
     * A null name is written as the text null by the template, giving "null's collection on LTK".
     */
    private fun getSubjectText(displayName: String?): String {
        return "$displayName's collection on LTK"
    }

    fun copyTextToClipboard(text: String, context: Context) {
        // The cast is to a nullable type, so a missing clipboard service makes this a silent
        // no-op.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("simple text", text)
        // Replaces the current primary clip with a plain-text clip labelled "simple text".
        clipboard?.setPrimaryClip(clip)
    }
}
