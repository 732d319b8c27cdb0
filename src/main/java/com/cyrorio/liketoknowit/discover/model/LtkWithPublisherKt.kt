/*
 * Helpers that show a sale banner, load a publisher's follow relation, and connect a
 * product-details LiveData to loading. Each ApiResponse the LiveData emits goes to
 * loadProductDetails on an IO coroutine, together with the shared haveAllDetails flag, the banner
 * and the callback. If observing fails with IllegalStateException, the callback's onFailure runs
 * on Main instead.
 */
@file:JvmName("LtkWithPublisherKt")

package com.cyrorio.liketoknowit.discover.model

import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.publishers.followers.model.Follower

import common.Sales

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import memorycache.MemoryCacheType

import models.Profile

import timber.log.Timber

private const val NEW_SALE_BADGE_HEIGHT_DP = 25
private const val NEW_SALE_BADGE_ICON_HEIGHT_DP = 16
private const val NEW_SALE_BADGE_ICON_WIDTH_DP = 15
private const val NEW_SALE_BADGE_MAX_WIDTH_DP = 128
private const val NEW_SALE_BADGE_MIN_WIDTH_DP = 64
private const val NEW_SALE_BADGE_TEXT_MAX_WIDTH_DP = 86

/**
 * Text and visibility are always set, but sale colors are applied only when the new badge A/B
 * treatment is off, so that treatment keeps its own styling.
 */
private fun applySaleBanner(saleBanner: TextView, saleName: String, sale: Sales) {
    saleBanner.text = saleName
    saleBanner.visibility = View.VISIBLE
    if (!ABTest.showNewSalePostBadgeTreatment) {
        saleBanner.setTextColor(LtkWithPublisher.getColor(sale.badgeTextColor))
        saleBanner.setBackgroundColor(LtkWithPublisher.getColor(sale.promoColor))
    }
}

/**
 * If fetchProfile returns null, an empty Profile is used, so the follows fetch and lookup still
 * run.
 */
private suspend fun LtkWithPublisher.fetchPublisherFollows(profileId: String) {
    val profile = Profile().fetchProfile(
        "",
        profileId,
        MemoryCacheType.GENERAL,
        true,
        false,
        true,
        IsFeatureFlag.useNetworkCache(),
    ) ?: Profile()
    profile.follows.fetchFollows(IsFeatureFlag.useNetworkCache())
    val following = profile.following(profileId)
    // With no follow record for profileId, or a null publisher, the existing follower is left as
    // it was.
    if (following != null) {
        publisher?.follower = Follower().fromNewFollow(following).also {
            it.profileId = profileId
        }
    }
}

/**
 * haveAllDetails is a mutable box, so changes made by loadProductDetails stay visible across
 * emissions and to the caller.
 */
private fun observeProductDetails(
    productDetailsLiveData: LiveData<ApiResponse<ProductDetailsList>>,
    lifecycleOwner: LifecycleOwner,
    coroutineScope: LifecycleCoroutineScope,
    ltkWithPublisher: LtkWithPublisher,
    haveAllDetails: Ref.BooleanRef,
    saleBanner: TextView,
    firstTry: Boolean,
    isMissingDetails: (Boolean) -> Unit,
    getProductsCallback: GetProductsCallback,
) {
    try {
        // LiveData.observe throws IllegalStateException when called off the main thread, which the
        // catch below turns into a failure callback.
        productDetailsLiveData.observe(lifecycleOwner) {
            // Each emission starts its own IO coroutine, so loads for successive emissions can
            // overlap.
            coroutineScope.launch(Dispatchers.IO) {
                ltkWithPublisher.loadProductDetails(it, haveAllDetails,
                    coroutineScope,
                    saleBanner,
                    lifecycleOwner,
                    firstTry,
                    isMissingDetails,
                    getProductsCallback,
                )
            }
        }
    } catch (e: IllegalStateException) {
        Timber.e(e, "unable to observe on fragment.lifeCycleDelegate")
        // onFailure is posted to Main so that UI work in the callback runs on the UI thread.
        coroutineScope.launch(Dispatchers.Main) {
            getProductsCallback.onFailure()
        }
    }
}
