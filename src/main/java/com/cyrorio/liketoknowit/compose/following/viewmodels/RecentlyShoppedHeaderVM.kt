/*
 * Holds the click action for the recently shopped header, which opens a product grid built from
 * the follower view model's product states.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.ui.util.fastDistinctBy

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel

import org.koin.java.KoinJavaComponent

/**
 * The default fetches FollowerViewModel from Koin at click time and keeps the first state for each
 * product id.
 */
class RecentlyShoppedHeaderVM(
    var onClick: () -> Unit = {
        val list = KoinJavaComponent.get<FollowerViewModel>(FollowerViewModel::class.java).productItemStates.fastDistinctBy { p -> p.productVM.ltkWithProduct.value.product.id }
        ScreenNavigation.showProductGrid(list.toMutableList(), RsApplication.appContext.getString(R.string.recently_viewed_products))
    }
)
