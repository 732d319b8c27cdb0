/*
 * Displays the settings entries in a RecyclerView. It builds SettingsMenuItems from its own
 * SettingsMenu and the adapter itself. The entries are filtered once by canShowItem into
 * dynamicItems, and every row is bound to an IconTextToggleBadgeSettingsViewHolder. Row clicks run
 * an entry's onClick only when its itemType is CLICK. Bound holders are recorded in views by
 * position.
 */
package com.cyrorio.liketoknowit.menutab.settingsmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.OnViewHolderClickListener
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.menutab.delegates.IMenuAdapter
import com.cyrorio.liketoknowit.menutab.host.IconTextToggleBadgeSettingsViewHolder
import com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu.delegates.ISubMenuAdapter
import com.cyrorio.liketoknowit.utilities.UIUtilities

class SettingsMenuAdapter(private val context: Context) :
    AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), IMenuAdapter,
    ISubMenuAdapter {

    companion object {
        /**
         * Every position reports this one view type, matching the single holder kind that
         * onCreateViewHolder creates.
         */
        const val LINE_ITEM_TYPE = 7
    }

    override val toolbarTitle: String = context.getString(R.string.settings)
    /**
     * Keyed by adapter position; rebinding a position overwrites its entry, so the map holds the
     * last holder bound there.
     */
    override val views: MutableMap<Int, AbstractViewHolder<*>> = LinkedHashMap()
    override val settings = SettingsMenu()

    override var itemListSize = 0
    /**
     * Each access constructs a new SettingsMenuItems; nothing is cached here.
     */
    val items : SettingsMenuItems
        get() = SettingsMenuItems(
            settings, this
        )

    override val numberOfItems: Int
        get() = dynamicItems.count {  item-> item.consumerItem  }

    /**
     * canShowItem is evaluated only on first access, so later changes in visibility do not alter
     * this list.
     */
    override val dynamicItems: List<IMenuAdapter.Item> by lazy {
        items.staticItems.filter {
            it.canShowItem()
        }
    }

    /**
     * Position 0 never starts a group, and positions outside dynamicItems also return false.
     */
    override fun isStartOfGroup(position: Int): Boolean {
        if(position == 0){
            return false
        }
        if(position >= 0 && position < dynamicItems.size){
            return dynamicItems[position].firstInGroup
        }
        return false
    }

    override fun notifyMenuChanged(forceChange : Boolean) {
        // forceChange is ignored; the Menu tab is always selected.
        TabScreen.selectTab(TabScreen.Menu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val inflater = LayoutInflater.from(context)

        return IconTextToggleBadgeSettingsViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return dynamicItems.size
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        UIUtilities.setFullSpan(holder)

        // The bound is checked against the unfiltered staticItems of a freshly built
        // SettingsMenuItems, while the row data comes from dynamicItems.
        if (position >= 0 && position < items.staticItems.size) {

            views[position] = holder
            (holder as IconTextToggleBadgeSettingsViewHolder).bind(dynamicItems[position],context)

            holder.viewHolderSetOnClickListener(object : OnViewHolderClickListener {
                // Uses the position passed to the callback rather than the position captured at
                // bind time.
                override fun onViewHolderClick(view: View, position: Int) {
                    if (dynamicItems[position].itemType === IMenuAdapter.ItemType.CLICK) {
                        dynamicItems[position].onClick.invoke(position, dynamicItems[position])
                    }
                }
            })
        }
    }

    override fun getItemViewType(position: Int)= LINE_ITEM_TYPE


}
