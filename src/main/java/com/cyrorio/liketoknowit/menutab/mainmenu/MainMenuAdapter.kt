/*
 * Feeds the main menu RecyclerView: position 0 is a header row, and every later position maps to
 * an entry of dynamicItems at position minus one. dynamicItems comes from
 * MainMenuItems.staticItems, filtered in getItemList and held in an ExpiringCache with a 3000 ms
 * time. getItemList also writes itemListSize, which getItemCount reads as itemListSize + 1. Item
 * titles pick the view type, and onCreateViewHolder turns that type into a holder. Binding stores
 * each line holder in views and wires its click to a snapshot of the list taken at bind time.
 */
package com.cyrorio.liketoknowit.menutab.mainmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ExpiringCache
import com.cyrorio.liketoknowit.app.OnViewHolderClickListener
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.menutab.host.BecomeCreatorCtaViewHolder
import com.cyrorio.liketoknowit.menutab.host.IconTextToggleBadgeSettingsViewHolder
import com.cyrorio.liketoknowit.settings.viewholders.AboutAppViewHolder
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import org.koin.core.component.KoinComponent

import timber.log.Timber

class MainMenuAdapter(
    private val context: Context,
    private val lifeCycleDelegate: LifeCycleDelegate
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), IMenuAdapter, KoinComponent {

    /**
     * Written only by getItemList, so it follows the most recently built list; numberOfItems reads
     * it without reading dynamicItems.
     */
    override var itemListSize: Int = 0

    /**
     * Keys are 0-based item indexes, with the header excluded. An entry is overwritten when a
     * holder is bound to the same index.
     */
    override val views: MutableMap<Int, AbstractViewHolder<*>> = mutableMapOf()
    /**
     * The same MainMenu instance is given to MainMenuItems, so item actions run against it.
     */
    override val settings = MainMenu(context, lifeCycleDelegate)
    val items = MainMenuItems(context, settings)
    override val toolbarTitle = context.getString(R.string.menu)

    /**
     * initialValue calls getItemList during construction, which reads items; that only works
     * because items is declared above this property.
     */
    override val dynamicItems: List<IMenuAdapter.Item> by ExpiringCache(
        time = 3000L,
        onExpire = { false },
        initialValue = getItemList(),
        updateValue = {
            getItemList()
        }
    )

    private fun getItemList(): List<IMenuAdapter.Item> {
        Timber.d("menu: getItemList()")
        val oldItems = items.staticItems
        // The adapter back-reference is set before filtering, so items that are filtered out get
        // it too.
        val itemList = oldItems.map {
            it.adapter = this
            it
        }.filter {
            // An item stays only if it is a consumer item and canShowItem passes. For example, 9
            // static items with 2 non-consumer items leave at most 7 rows.
            it.consumerItem && it.canShowItem()
        }
        // With 5 kept items, itemListSize is 5 and getItemCount returns 6, counting the header.
        itemListSize = itemList.size
        return itemList
    }

    override val numberOfItems: Int
        get() {
            return itemListSize + 1
        }

    override fun isStartOfGroup(position: Int) = when {
        // Position 0 is the header and never starts a group. Other positions index dynamicItems
        // with the same header offset used in binding.
        position == 0 -> false
        position - 1 in dynamicItems.indices -> {
            val item = dynamicItems[position - 1]
            item.firstInGroup
        }
        else -> {
            false
        }
    }

    /**
     * forceChange is ignored; the Menu tab is reselected either way.
     */
    override fun notifyMenuChanged(forceChange: Boolean) {
        TabScreen.selectTab(TabScreen.Menu)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            // header row
            return 10
        }
        // Offset by one for the header row; getItemCount is itemListSize + 1, so position - 1
        // stays within the list while itemListSize matches dynamicItems; a position past a
        // rebuilt, shorter list falls back to the line-item type.
        val currentItem = dynamicItems.getOrNull(position - 1)?.title
        return when (currentItem) {
            ABOUT_KEY -> ABOUT_ITEM_TYPE
            BECOME_CREATOR_KEY -> BECOME_CREATOR_ITEM_TYPE
            else -> LINE_ITEM_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        return when (viewType) {
            // The header type 10 must map to this holder, because the header bind casts to
            // IconTextToggleBadgeSettingsViewHolder.
            LINE_ITEM_TYPE, 10 ->
                IconTextToggleBadgeSettingsViewHolder(LayoutInflater.from(context), parent)
            ABOUT_ITEM_TYPE ->
                AboutAppViewHolder.Creator()
                    .create(LayoutInflater.from(context), parent)
            BECOME_CREATOR_ITEM_TYPE ->
                BecomeCreatorCtaViewHolder(ComposeView(context))
            else ->
                AboutAppViewHolder.Creator()
                    .create(LayoutInflater.from(context), parent)
        }
    }

    override fun getItemCount(): Int {
        return numberOfItems
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // All view types span full width.
        UIUtilities.setFullSpan(holder)
        // The header gets -1 here, which is never used because it returns early.
        val realPosition = position - 1
        if (position == 0) {
            // The header item is rebuilt on each bind with the menu title and a click lambda that
            // does nothing.
            val item = IMenuAdapter.Item(
                context.getString(R.string.menu), null, true, true, true, true,
                { _, _ -> },
                showToggle = false,
                showCheckbox = true
            )
            (holder as IconTextToggleBadgeSettingsViewHolder).bind(item, context)
            return
        }

        // About and creator CTA holders bind without reading a dynamicItems entry.
        when (holder) {
            is BecomeCreatorCtaViewHolder -> holder.bind()
            is AboutAppViewHolder -> holder.bind(AboutAppViewHolder.Item(accountSettings = null), context)
            else -> {
                // A position beyond a rebuilt, shorter list leaves the holder unbound and
                // unregistered.
                if (realPosition in dynamicItems.indices) {
                    // Reads the cached list once, so the bind and later clicks use the same list
                    // even if the cache refreshes.
                    val localDynamicItems = dynamicItems
                    views[realPosition] = holder

                    (holder as IconTextToggleBadgeSettingsViewHolder).bind(
                        item = localDynamicItems[realPosition],
                        context = context
                    )
                    holder.viewHolderSetOnClickListener(object : OnViewHolderClickListener {
                        // The index is fixed at bind time; the position argument passed to
                        // onViewHolderClick is ignored.
                        val index = realPosition
                        override fun onViewHolderClick(view: View, position: Int) {
                            // Checked against the snapshot's size, not the current dynamicItems.
                            if (localDynamicItems.size > index && index >= 0) {
                                localDynamicItems[index].onClick(realPosition, localDynamicItems[index])
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onViewRecycled(holder: AbstractViewHolder<*>) {
        // Releases the composition of the CTA's ComposeView when its holder is recycled.
        super.onViewRecycled(holder)
        (holder as? BecomeCreatorCtaViewHolder)?.composeView?.disposeComposition()
    }

    companion object {
        /**
         * These view types differ from the header's 10; the keys are matched against item titles
         * in getItemViewType.
         */
        const val LINE_ITEM_TYPE = 6
        const val BECOME_CREATOR_ITEM_TYPE = 7
        const val BECOME_CREATOR_KEY = "BECOME_CREATOR_KEY"
        const val ABOUT_ITEM_TYPE = 8
        const val ABOUT_KEY = "ABOUT_KEY"
    }
}
