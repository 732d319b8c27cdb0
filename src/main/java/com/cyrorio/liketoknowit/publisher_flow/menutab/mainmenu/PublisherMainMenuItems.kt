/*
 * Builds the ordered list of rows for a publisher's main menu: a fixed set of publisher rows,
 * followed by the rows of a consumer MainMenuAdapter that are flagged as influencer items. Each
 * row holds lambdas that pass taps on to PublisherMainMenu. Some rows also have a shouldShow check
 * that reads User.currentUser. When the performance check hides its row, it also marks the first
 * influencer row after it as temporarily first in its group. The posts-in-process view model comes
 * from Koin and is read only when a row's secondary title is asked for.
 */
package com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu

import android.content.Context

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter.Item
import com.cyrorio.liketoknowit.menutab.mainmenu.MainMenuAdapter
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * getView turns a row index into its view holder, or null; the actions wrap it in a lambda, so the
 * lookup runs only when the settings handler calls it.
 */
class PublisherMainMenuItems(context: Context,
                             settings: PublisherMainMenu,
                             getView: (Int) -> AbstractViewHolder<*>?,
                             lifeCycleDelegate: LifeCycleDelegate): KoinComponent {

    /**
     * Built in init; its static items supply the influencer rows appended to staticItems.
     */
    val consumerSettingsAdapter: MainMenuAdapter
    /**
     * Holds nine publisher rows (indices 0 to 8), then the consumer adapter's influencer rows, so
     * the first appended row sits at index 9.
     */
    val staticItems: List<IMenuAdapter.Item>
    /**
     * Koin resolves this lazily on first access, which here happens inside the secondary-title
     * lambda.
     */
    private val postsInProcessViewModel: PostsInProcessViewModel by inject()



    init {

        consumerSettingsAdapter = MainMenuAdapter(context, lifeCycleDelegate)

        // Every row here sets influencerItem = false, so temporarilyFirstInGroup steps past them.
        // The first row is a keyed placeholder whose action does nothing.
        val publisherItems = listOf(
            Item("EDIT_OR_CREATE_KEY", iconId = null, enabled = true, visible = true, lastInGroup = false,
                action = { _, _ ->}, influencerItem = false),

            Item(context.getString(R.string.active_uploads), iconId = R.drawable.ic_update_icon, enabled = true, visible = true, firstInGroup = true, lastInGroup = false,
                action = { _, _ -> settings.showPostsInProcessing() },
                showSecondaryTitle = true,
                secondaryTitle = { postsInProcessViewModel._numberOfPostsAndRemoved },
                influencerItem = false
            ),
            Item(context.getString(R.string.published_posts_and_earnings), iconId = R.drawable.pub_ic_performance, enabled = true, visible = true, lastInGroup = false,
                action = { index, _ -> settings.performanceItem { getView(index) } },
                shouldShow = { canShowPerformance(1) }, influencerItem = false),
            Item(context.getString(R.string.scheduled_posts), iconId = R.drawable.pub_ic_scheduled, enabled = false, visible = true, lastInGroup = false,
                action = { index, _ -> settings.scheduledPostsItem { getView(index) } }, influencerItem = false),
            Item(context.getString(R.string.my_folders), iconId = R.drawable.pub_ic_fav_folders_inverse, enabled = false, visible = true, lastInGroup = false,
                action = { _, _ -> settings.favoriteFoldersItem() },
                shouldShow = { true }, influencerItem = false),
            Item(context.getString(R.string.product_search), iconId = R.drawable.ic_search_vector_24dp, enabled = false, visible = false, lastInGroup = false,
                action = { index, _ -> settings.productSearchItem { getView(index) } }, influencerItem = false),
            Item(context.getString(R.string.product_links), iconId = R.drawable.ic_product_link, enabled = false, visible = true, lastInGroup = false,
                action = { _, _ -> settings.linkNinjaItem() }, influencerItem = false),
            Item(context.getString(R.string.notification_center), iconId = R.drawable.pub_ic_notif, enabled = false, visible = false, lastInGroup = false,
                action = { index, _ -> settings.notificationCenterItem { getView(index) } }, influencerItem = false),
            Item(context.getString(R.string.email_your_team), iconId = null, enabled = true, visible = true, firstInGroup = true, lastInGroup = false,
                action = { _, _ -> settings.emailOurTeamItem() },
                shouldShow = { canShowEmailYourTeam() },
                influencerItem = false
            )
        )

        // The shouldShow lambdas above read staticItems only when they run, which is after this
        // assignment.
        staticItems = publisherItems + consumerSettingsAdapter.items.staticItems.filter { it.influencerItem }
    }

    private fun canShowPerformance(myIdx: Int): Boolean {
        val user = User.currentUser

        // A missing user or missing influencer data counts as no access.
        val publisherAccessLevel = user?.influencerData?.accessLevel ?: AccessLevel.NO_ACCESS.code

        val isPublisherAccessLevel = publisherAccessLevel == AccessLevel.NO_ACCESS.code

        // This runs on every evaluation. With myIdx = 1 the scan starts at index 2, skips the
        // publisher rows and reaches the first appended influencer row at index 9, if one exists.
        if(isPublisherAccessLevel)
            temporarilyFirstInGroup(myIdx)

        // The row is shown only for access levels other than NO_ACCESS.
        return isPublisherAccessLevel.not()
    }

    private fun canShowEmailYourTeam(): Boolean {
        val user = User.currentUser

        // True only when there is a user whose influencer profile list is non-null and non-empty.
        return user?.influencerData?.profiles.isNullOrEmpty().not()
    }

    // Marks the next influencer item after the hidden one as first in its group, unless it already is.
    private fun temporarilyFirstInGroup(zeroIdx: Int) {
        ((zeroIdx + 1) until staticItems.size).forEach {
            // forEach is inline, so each return leaves temporarilyFirstInGroup itself. The scan
            // stops at the first influencer row either way, and changes nothing if no influencer
            // row follows.
            if(staticItems[it].influencerItem)
                if(!staticItems[it].firstInGroup) {
                    staticItems[it].tempFirstInGroup = true
                    return
                } else {
                    return
                }


        }
    }
}
