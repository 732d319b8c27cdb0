/*
 * Supplies the rows of the publisher's main menu to a RecyclerView: a fixed title row at position
 * 0, followed by a filtered list of static menu items. The list is rebuilt through an expiring
 * cache from the current user's profiles, access level and the sticky
 * PublisherFlowConfig.hasHadProfiles flag. Each row's view type is chosen from its title and the
 * profile state, and onBindViewHolder binds the matching holder. Profile, follower and click
 * actions go through the shared PublisherMainMenu settings object. notifyMenuChanged refetches the
 * profile and then re-registers the menu host fragment's adapter.
 */
package com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ExpiringCache
import com.cyrorio.liketoknowit.app.OnViewHolderClickListener
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.OnTabSelectedMenu
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.menutab.host.IconTextToggleBadgeSettingsViewHolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.CreateProfileViewHolder
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.settings.viewholders.AboutAppViewHolder
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.extensions.KotlinExtensions.nullIfBlank

import org.koin.core.component.KoinComponent

import timber.log.Timber

class PublisherMainMenuAdapter(
    private val context: Context, private val lifeCycleDelegate: LifeCycleDelegate
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), IMenuAdapter, KoinComponent {
    companion object {
        const val MENU_TITLE_ITEM_TYPE = 10
        /**
         * View type ids used by getItemViewType and onCreateViewHolder; the About row and
         * out-of-range positions use the literal 8 instead of a named constant.
         */
        const val EDIT_PROFILE_TYPE = 6
        const val CREATE_PROFILE_TYPE = 5
        const val LINE_ITEM_TYPE = 7

        /**
         * Title that marks the single item which becomes either the edit-profile row or the
         * create-profile row.
         */
        const val EDIT_OR_CREATE_KEY = "EDIT_OR_CREATE_KEY"
    }

    /**
     * Kept so the settings lambda can read the attached RecyclerView on demand; it is null until
     * onAttachedToRecyclerView runs.
     */
    private var recyclerView: RecyclerView? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Set while a profile fetch started by notifyMenuChanged is pending; cleared only in that
     * fetch's callback.
     */
    private var isInNotifyMenuChanged = false
    /**
     * Written by every getItemList run and read by numberOfItems, so the item count follows the
     * last rebuild rather than the current cache value.
     */
    override var itemListSize: Int = 0
    private fun getItemList(): MutableList<IMenuAdapter.Item> {
        Timber.d("menu: getItemList()")

        // Clears per-rebuild grouping marks so that stale tempFirstInGroup flags do not affect
        // isStartOfGroup.
        items.staticItems.forEach {
            it.tempFirstInGroup = false
        }

        // Latches to true once the user has any profile and is never reset here, so items stay
        // visible even if the profiles later become empty.
        if (!PublisherFlowConfig.hasHadProfiles) {
            if (!User.currentUser?.influencerData?.profiles.isNullOrEmpty()) {
                PublisherFlowConfig.hasHadProfiles = true
            }
        }

        val list = mutableListOf<IMenuAdapter.Item>()
        list.clear()

        list.addAll(
            items.staticItems.filter {
                // Runs for every static item before its condition is checked, so even filtered-out
                // items point back to this adapter.
                it.adapter = this@PublisherMainMenuAdapter
                // An item is kept if it is an influencer item, its own predicate allows it, and it
                // is always shown or passes the edit/create or profile check.
                it.influencerItem && it.canShowItem.invoke() && (it.influencerAlwaysShow
                        || isEditOrCreateOk(it) || isItemOk(it))
            }
        )

        itemListSize = list.size

        return list
    }

    private fun isEditOrCreateOk(
        it: IMenuAdapter.Item
    ): Boolean {
        // Only for the edit/create item: shown if profiles were ever seen, or if the user has
        // profiles now; with no profiles, only an ADMIN access level shows it.
        return ((it.title == EDIT_OR_CREATE_KEY) && when {
            PublisherFlowConfig.hasHadProfiles -> true
            User.currentUser?.influencerData?.profiles.isNullOrEmpty() -> when {
                User.currentUser?.influencerData?.accessLevel?.equals(AccessLevel.ADMIN.code) == true -> true
                else -> false
            }
            else -> true
        })
    }

    private fun isItemOk(
        it: IMenuAdapter.Item
    ): Boolean {
        // Every other item needs profiles, either now or at some earlier point, unless
        // influencerAlwaysShow bypasses this check in getItemList.
        return (it.title != EDIT_OR_CREATE_KEY) && when {
            PublisherFlowConfig.hasHadProfiles -> true
            !User.currentUser?.influencerData?.profiles.isNullOrEmpty() -> true
            else -> false
        }
    }

    /**
     * Index is an adapter position, so the item is dynamicItems[index - 1]. The title row at 0 and
     * indexes past the list never start a group.
     */
    override fun isStartOfGroup(index: Int): Boolean {
        return when (index) {
            0 -> false
            else -> this.dynamicItems.let { list ->
                (index - 1) in 0 until list.size && list[index - 1].let {
                    it.firstInGroup || it.tempFirstInGroup
                }
            }
        }
    }

    /**
     * Position 0 is the title. For example, position 3 reads dynamicItems[2]: the edit/create key
     * becomes EDIT_PROFILE_TYPE if profiles exist or ever existed, and CREATE_PROFILE_TYPE
     * otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        val dynamicItems = this.dynamicItems
        return when (position) {
            0 -> MENU_TITLE_ITEM_TYPE
            else -> when (val index = position - 1) {
                in 0 until dynamicItems.size -> when (dynamicItems[index].title) {
                    EDIT_OR_CREATE_KEY ->
                        when {
                            PublisherFlowConfig.hasHadProfiles -> EDIT_PROFILE_TYPE
                            !User.currentUser?.influencerData?.profiles.isNullOrEmpty() -> EDIT_PROFILE_TYPE
                            else -> CREATE_PROFILE_TYPE
                        }
                    // About row
                    "ABOUT_KEY" -> 8
                    else -> LINE_ITEM_TYPE
                }
                else -> 8
            }
        }
    }

    /**
     * Declared before items and dynamicItems because both use it during construction; the lambda
     * lets settings reach the RecyclerView after attachment.
     */
    override val settings = PublisherMainMenu(context, {
        recyclerView
    }, lifeCycleDelegate, this)

    /**
     * Bound line-item holders keyed by dynamic index (position - 1).
     */
    override val views = mutableMapOf<Int, AbstractViewHolder<*>>()
    /**
     * Shifts once more by one, so getView(n) returns the holder stored for dynamic index n - 1.
     */
    private val getView = { index: Int -> views[index - 1] }

    /**
     * Must be initialised before dynamicItems, whose initialValue calls getItemList and reads
     * items.staticItems.
     */
    val items = PublisherMainMenuItems(
        context,
        settings,
        getView,
        lifeCycleDelegate
    )

    /**
     * The list is rebuilt at most every 3000 ms, because onExpire never forces an
     * earlier refresh. Changes to profiles or access level can therefore take up to three seconds
     * to appear in the menu.
     */
    override val dynamicItems by ExpiringCache<List<IMenuAdapter.Item>>(3000,
        onExpire = { false },
        initialValue = getItemList(),
        updateValue = { getItemList() })

    /**
     * One extra slot for the title row at position 0.
     */
    override val numberOfItems: Int
        get() = itemListSize + 1
    override val toolbarTitle = context.getString(R.string.menu)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            CREATE_PROFILE_TYPE -> CreateProfileViewHolder(LayoutInflater.from(context), parent)
            EDIT_PROFILE_TYPE -> EditProfileViewHolder(LayoutInflater.from(context), parent)
            MENU_TITLE_ITEM_TYPE -> IconTextToggleBadgeSettingsViewHolder(
                LayoutInflater.from(context), parent
            )
            // About row
            8 -> AboutAppViewHolder.Creator().create(LayoutInflater.from(context), parent)
            else ->
                IconTextToggleBadgeSettingsViewHolder(
                    LayoutInflater.from(context), parent
                )
        }
    }

    override fun getItemCount() = numberOfItems

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Every row spans the full width, whatever its type.
        UIUtilities.setFullSpan(holder)
        val index = position - 1
        when (getItemViewType(position)) {
            CREATE_PROFILE_TYPE -> (holder as? CreateProfileViewHolder)?.bind(
                CreateProfileViewHolder.Item {
                    settings.createProfile()
                },
                context
            )
            // Binds right away with cached profiles, then binds again once fetchProfiles delivers
            // fresh ones.
            EDIT_PROFILE_TYPE -> (holder as? EditProfileViewHolder)?.apply {
                showEditProfileItem(this)
                settings.fetchProfiles {
                    showEditProfileItem(this, it)
                }
            }
            MENU_TITLE_ITEM_TYPE -> (holder as? IconTextToggleBadgeSettingsViewHolder)?.apply {
                // Start menu title text.
                bind(
                    IMenuAdapter.Item(
                        context.getString(R.string.menu),
                        null,
                        true,
                        true,
                        true,
                        true,
                        { _: Int, _: IMenuAdapter.Item -> },
                        showToggle = false,
                        isTitle = true
                    ), context
                )
            }
            // About row
            8 -> (holder as? AboutAppViewHolder)?.apply {
                bind(AboutAppViewHolder.Item(
                    accountSettings = null, isPublisher = true
                ), context)
            }
            else -> {
                // Read once so the bounds check, the bind and the click listener all use the same
                // list snapshot.
                val dynamicItems = this.dynamicItems
                when (index) {
                    in 0 until dynamicItems.size -> {
                        // Stored so PublisherMainMenuItems can reach the row's holder through
                        // getView.
                        views[index] = holder

                        (holder as? IconTextToggleBadgeSettingsViewHolder)?.bind(
                            item = dynamicItems[index],
                            context = context
                        )

                        // Holds the list that was current at bind time. At click time the index is
                        // checked against that list's size, so a click on a removed index does
                        // nothing instead of throwing.
                        class HolderOnClick(
                            val list: List<IMenuAdapter.Item>,
                            val index: Int
                        ) : OnViewHolderClickListener {
                            override fun onViewHolderClick(view: View, position: Int) {
                                synchronized(list) {
                                    val s = list.size
                                    if (index in 0 until s) {
                                        list[index].onClick
                                            .invoke(index, list[index])
                                    }
                                }
                            }
                        }

                        holder.viewHolderSetOnClickListener(
                            onViewHolderClickListener = HolderOnClick(dynamicItems, index)
                        )
                    }
                }
            }
        }
    }

    private fun showEditProfileItem(
        editProfileViewHolder: EditProfileViewHolder,
        profiles: List<PublisherProfile>? = null
    ) {
        // With a non-blank current profile id, followers are fetched, cached in settings.followers
        // and bound; the return skips the fallback bind, which uses the cached follower text.
        PublisherFlowConfig.currentProfileId?.nullIfBlank()?.let {
            settings.fetchFollowers(it) { followers ->
                settings.followers = followers
                bindEditProfileItem(
                    editProfileViewHolder,
                    profiles ?: settings.profiles,
                    followers
                )
            }
            return
        }
        bindEditProfileItem(
            editProfileViewHolder,
            profiles ?: settings.profiles,
            settings.followers
        )
    }

    private fun bindEditProfileItem(
        editProfileViewHolder: EditProfileViewHolder,
        profiles: List<PublisherProfile>?,
        followers: String
    ) {
        // Null profiles bind as an empty list; the two callbacks open the profile view and the
        // profile picker.
        editProfileViewHolder.bind(
            EditProfileViewHolder.Item(
                profiles.orEmpty(),
                {
                    settings.viewProfile()
                },
                {
                    settings.selectProfile()
                },
                followers
            ), context
        )
    }

    override fun notifyMenuChanged(forceChange: Boolean) {
        Timber.d("publisherMenu: notifyMenuChanged()")

        // A second call while a fetch is pending is dropped unless forceChange is set; a forced
        // call starts another fetch regardless.
        when {
            forceChange || !isInNotifyMenuChanged -> {}
            else -> {
                Timber.d("publisherMenu: notifyMenuChanged() already here, leaving w/out doing anything")
                return
            }
        }

        Timber.d("publisherMenu: notifyMenuChanged() fetching updated profile")

        isInNotifyMenuChanged = true

        with(settings) {
            // A missing profile id is passed as an empty string. When the fetch completes, the
            // menu host fragment's adapter is re-registered and the guard flag is released.
            fetchProfile(PublisherFlowConfig.currentProfileId.orEmpty()) {
                TabScreen.Menu.getMenuHostFragment()?.let {
                    OnTabSelectedMenu.setMenuAdapter(it)
                }

                isInNotifyMenuChanged = false

                Timber.d("publisherMenu: leaving notifyMenuChanged()")
            }
        }
    }
}
