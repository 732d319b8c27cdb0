/*
 * Describes what a menu list exposes to its rows, and what one row is. Item takes many optional
 * constructor parameters and folds them into a few derived properties: the icon, the click
 * handler, the visibility check and the toggle callbacks. Consumers read one property instead of
 * combining the flags themselves.
 */
package com.cyrorio.liketoknowit.menutab.delegates

import com.cyrorio.liketoknowit.app.AbstractViewHolder

/**
 * The adapter of a menu list (main menu, settings, creator menu): its rows ([dynamicItems], the
 * rows of [Item]s that can show now), the grouping and the title shown above it.
 */
interface IMenuAdapter {
    val toolbarTitle: String
    val views: MutableMap<Int, AbstractViewHolder<*>>
    val settings: ISettings
    var itemListSize: Int
    val numberOfItems: Int
    val dynamicItems: List<Item>

    fun isStartOfGroup(position: Int): Boolean

    fun notifyMenuChanged(forceChange: Boolean = false)

    enum class ItemType { CLICK, TOGGLE }

    /**
     * One menu row. Rows are shown to consumers ([consumerItem]) and to creators
     * ([influencerItem]) while [canShowItem] says so; a click runs [onClick] (for a creator row
     * given as action), a toggle row ([ItemType.TOGGLE]) shows [itemIsChecked] and reports
     * changes to [onToggleChange].
     */
    class Item(
        val title: String,
        iconId: Int? = null,
        var firstInGroup: Boolean = false,
        influencerItem: Boolean = true,
        val width: Boolean = true,
        val consumerItem: Boolean = true,
        onClick: ((Int, Item) -> Unit)? = null,
        drawable: Int? = null,
        canShowItem: () -> Boolean = { true },
        val showToggle: Boolean = true,
        val showCheckbox: Boolean = false,
        val isTitle: Boolean = false,
        var adapter: IMenuAdapter? = null,
        isVisible: () -> Boolean = { true },
        val checkable: Boolean = false,
        val clickable: Boolean = true,
        onCheck: (Boolean) -> Unit = {},
        val itemType: ItemType = ItemType.CLICK,
        showCheckedStatus: () -> Boolean = { false },
        val hasInfo: Boolean = false,
        val infoText: String? = null,
        val hasFlowInfo: Boolean = false,
        val flowInfo: (() -> Any?)? = null,
        val flowInfoAlwaysVisible: Boolean = false,
        val enabled: Boolean = true,
        visible: Boolean = true,
        val lastInGroup: Boolean = false,
        action: ((Int, Item) -> Unit)? = null,
        shouldShow: () -> Boolean = { true },
        val showSecondaryTitle: Boolean = false,
        val secondaryTitle: (() -> Any?)? = null,
        val influencerAlwaysShow: Boolean = false,
        val hasBadge: Boolean = false,
        val badgeLiveData: () -> Any? = { null },
        val backgroundColor: Int? = null,
        val titleIsBold: Boolean? = null,
        val showHelpIcon: Boolean = false,
        val helpIconText: String? = null,
    ) {
        /** A creator row (given as action) is always one of the creator's rows. */
        val influencerItem: Boolean = influencerItem || action != null

        /** Set while a list is built, for a row that starts a group only in that list. */
        var tempFirstInGroup: Boolean = false

        // An explicit iconId wins; drawable is used only when iconId is null, and the icon is null
        // when both are.
        val icon: Int? = iconId ?: drawable

        // onClick takes precedence over action, so a row given both runs only onClick; with
        // neither, clicks do nothing.
        val onClick: (Int, Item) -> Unit = onClick ?: action ?: { _, _ -> }

        // Re-evaluated on each call and short-circuiting in order. Here canShowItem() is the
        // constructor parameter, not this property, so it does not recurse. Because visible is
        // fixed at construction, a row built with visible = false never shows, whatever the
        // lambdas return.
        val canShowItem: () -> Boolean = { visible && isVisible() && shouldShow() && canShowItem() }

        // The checked state and the toggle callback are exposed unchanged under these names.
        val itemIsChecked: () -> Boolean = showCheckedStatus

        val onToggleChange: (Boolean) -> Unit = onCheck
    }
}
