/*
 * Builds the fixed set of main menu entries, each pairing a localized label with a click handler.
 * Most handlers forward to the MainMenu passed in, so MainMenu performs the actions while this
 * class only describes the entries. The Context is kept by the lambdas for string lookups and for
 * the two entries that act directly: the concerns request and the unblock dialog. The list is
 * built once in init, so labels are resolved in the locale that is active at construction.
 */
package com.cyrorio.liketoknowit.menutab.mainmenu

import android.content.Context

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.Theme
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter.Item
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import com.cyrorio.liketoknowit.zendesk.ZendeskInitializer

class MainMenuItems(context: Context, settings: MainMenu) {

    /**
     * Every entry is in this list, whether or not it should be shown. Entries that may be hidden
     * carry a canShowItem predicate for the consumer to evaluate.
     */
    val staticItems: List<Item>

    init {
        // Only the first entry passes true as its first Boolean argument, and the creator entry is
        // the only one passing false as its second. The unblock entry's dialog runs, on its right
        // button, unblockAll, then the tracking call, then a home activity reset. That entry is
        // offered only while ProfileBlocker.allBlocked is non-empty. The last two entries have
        // empty click handlers and omit showToggle, so they take Item's default for it.
        staticItems = listOf(
                Item(
                    context.getString(R.string.following),
                    null,
                    true,
                    true,
                    true,
                    true,
                    { _, _ -> settings.followingItem() },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.settings),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ -> settings.settingsItem()
                    },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.become_an_creator),
                    null,
                    false,
                    false,
                    width = true,
                    onClick = { _, _ -> settings.becomeAnInfluencerItem() },
                    canShowItem = { true },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.help_center_button),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ -> settings.helpCenterItem() },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.privacy),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ -> settings.privacyItem()
                    },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.have_concerns),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ -> ZendeskInitializer.launchHaveConcernsRequest(context) },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.unblock_creators),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ ->
                        YesNoMaybeDialog(
                            context = context,
                            highlightButton = HighlightButton.RIGHT,
                            title = context.getString(R.string.unblock_all_creators_q),
                            message = context.getString(R.string.by_unblocking_you_will_be_able_to_see),
                            leftButtonText = context.getString(R.string.cancel),
                            rightButtonText = context.getString(R.string.ok),
                            runOnRight = {
                                ProfileBlocker.unblockAll()
                                EventTrackingManager.allProfilesUnblocked(ProfileBlocker.allBlocked)
                                Theme.resetHomeActivity()
                            }
                        )
                    },
                    canShowItem = {
                        ProfileBlocker.allBlocked.isNotEmpty()
                    },
                    showToggle = false
                ),

                Item(
                    context.getString(R.string.log_out),
                    null,
                    false,
                    true,
                    true,
                    true,
                    { _, _ -> settings.logoutItem()
                    },
                    showToggle = false
                ),
                Item("ABOUT_KEY", null, false, true, true, true, { _, _ -> }),
                Item("", null, false, true, true, true, { _, _ -> })
        )
    }

}
