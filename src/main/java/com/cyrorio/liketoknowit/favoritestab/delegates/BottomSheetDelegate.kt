/*
 * Lets row code act through its host without knowing whether the host is a fragment sheet or a
 * screen. dismiss and requestDataRefresh default to doing nothing, so a host overrides them only
 * when it supports them.
 */
package com.cyrorio.liketoknowit.favoritestab.delegates

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.CoroutineScope

/**
 * The sheet (or screen) that the rows of a favorites list act through: its lifecycle and scope,
 * the view to show messages in, its loader, and the actions the rows ask for.
 */
interface BottomSheetDelegate {
    val lifeCycleDelegate: LifeCycleDelegate
    val scope: CoroutineScope
    val parent: () -> ViewGroup
    /**
     * Nullable: a host with no loader, like the add to list sheet, gives null.
     */
    val loader: RecyclerViewLoader?
    val followPublisherDelegate: FollowPublisherDelegate?

    fun requireActivity(): FragmentActivity

    /** Closes the sheet; a screen that is not a sheet does nothing. */
    fun dismiss() {}

    fun unWishForProduct(wish: Wish)

    /** Reloads the list after a row changed it. */
    fun requestDataRefresh() {}
}
