/*
 * Opens a product's outbound link for an LtkWithProduct and records the visit in analytics.
 * browseProduct stops early when the auth sheet is shown or the item lacks an ltk or product id.
 * Otherwise it posts a recently-shopped event, picks a link, sends Amplitude events and
 * properties, and fires an ACTION_VIEW intent. createWish supplies the Wish for the favorite event
 * when the caller passes none.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.NoAuthBottomSheet
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.utilities.Hyperlink
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.Date

class ShopNow {

    enum class UserClickView {
        IMAGE,
        BUTTON
    }

    fun browseProduct(
        ltkWithProduct: LtkWithProduct,
        wish: Wish? = null,
        context: Context,
        userClickView: UserClickView = UserClickView.BUTTON
    ) {
        // When showIfNeeded returns true, nothing else runs: no event, no tracking and no
        // navigation.
        if (NoAuthBottomSheet.showIfNeeded(this)) {
            return
        }

        // After this check ltk is smart-cast to non-null, so the code below reads it without safe
        // calls.
        if (ltkWithProduct.ltk == null || ltkWithProduct.product.id.isEmpty()) {
            return
        }

        MainBus.sBus.post(UpdateRecentlyShoppedEvent(ltkWithProduct.cp()))

        var link = ltkWithProduct.product.links?.androidConsumerApp ?: ""
        var linkHyperlinkUnavailable = false
        // A non-empty hyperlink replaces the app link with a built Hyperlink URL. That URL carries
        // the like info and the current, previous and tab views from ViewTracking.
        if (!ltkWithProduct.product.hyperlink.isNullOrEmpty()) {
            val hyperlink = Hyperlink(ltkWithProduct.product.hyperlink ?: "", context)
            if (ltkWithProduct.ltk.isLiked()) {
                // equals on a nullable String is null-safe, so a missing like or likeType gives
                // false rather than a crash.
                hyperlink.isScreenshot = ltkWithProduct.ltk.like?.likeType.equals("SCREENSHOT")
                hyperlink.likeNetwork = ltkWithProduct.ltk.like?.network
                hyperlink.likeType = ltkWithProduct.ltk.like?.likeType
            } else {
                hyperlink.isScreenshot = false
            }
            hyperlink.page = ViewTracking.getCurrentView()
            hyperlink.referrer = ViewTracking.getPreviousView()
            hyperlink.rootReferrer = ViewTracking.getCurrentTab()
            ABTest.setHyperlink(hyperlink)
            link = hyperlink.build()
        }

        // Fall back to the web link when no app link is available
        if (TextUtils.isEmpty(link)) {
            // The flag is true whenever the link is still empty at this point, whether no
            // hyperlink existed or build() returned an empty string. For example, null links and
            // no hyperlink end up with the ltkWeb value, which may itself be empty.
            linkHyperlinkUnavailable = true
            link = ltkWithProduct.product.links?.ltkWeb ?: ""
        }

        // The favorite event fires only when one of these two flags is on, and a wish passed in by
        // the caller takes priority over createWish.
        if (ABTest.showNewFavoritesTab || ABTest.showProductPivot) {
            val page = if (userClickView == ShopNow.UserClickView.IMAGE) {
                "/product-browser-image"
            } else {
                "/product-browser"
            }
            AmplitudeTrackingManager.favoriteProductEvent(
                page,
                ltkWithProduct.ltk.publisher,
                wish ?: createWish(ltkWithProduct)
            )
        }

        AmplitudeTrackingManager.setProperty(
            "android-link-hyperlink-unavailable",
            linkHyperlinkUnavailable
        )
        AmplitudeTrackingManager.openProductInBrowser(
            ltkWithProduct.ltk.ltk?.id ?: "",
            ltkWithProduct.ltk.publisher?.profile?.id ?: "",
            ltkWithProduct.product.id,
            link,
            ltkWithProduct.product.isWishedFor,
            "", "", 0
        )
        AmplitudeTrackingManager.setProperty(
            "consider-product-date",
            Date()
        )
        AmplitudeTrackingManager.setProperty(
            "consider-product-id",
            ltkWithProduct.product.id
        )
        AmplitudeTrackingManager.setProperty(
            "consider-product-image",
            ltkWithProduct.product.imageUrl ?: "null"
        )
        AmplitudeTrackingManager.incrementProperty("page-product-browser", 1)
        AmplitudeTrackingManager.setProperty(
            "last-page",
            "page-product-browser"
        )

        val webIntent: Intent =
            Intent(Intent.ACTION_VIEW).setData(Uri.parse(link))
        // resolveActivity returns null when no installed activity handles the URI; then nothing is
        // started, though all the tracking above has already run.
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent)
        }
    }

    /**
     * Returns the product's own wish when it is set. Otherwise it builds a fresh Wish with an
     * empty id from the product and ltk, which is only returned and not stored on the product.
     */
    private fun createWish(ltkWithProduct: LtkWithProduct): Wish {
        var wish = ltkWithProduct.product.wish
        if (wish == null) {
            val wishNonNull = Wish()
            wishNonNull.id = ""
            wishNonNull.retailerId = ltkWithProduct.product.productDetails?.advertiserName ?: ""
            wishNonNull.productDetailsId = ltkWithProduct.product.productDetailsId
            wishNonNull.ltkId = ltkWithProduct.ltk?.ltk?.id ?: ""
            wishNonNull.productId = ltkWithProduct.product.id
            wishNonNull.product = ltkWithProduct.product
            wish = wishNonNull
        }
        return wish
    }
}
