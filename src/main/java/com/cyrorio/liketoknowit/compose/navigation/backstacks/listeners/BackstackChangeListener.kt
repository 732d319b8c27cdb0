package com.cyrorio.liketoknowit.compose.navigation.backstacks.listeners

import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

class BackstackChangeListener {

    /**
     * Keyed by component, so registering the same component again replaces its listener instead of
     * adding a second one.
     */
    private val listeners: MutableMap<Any, (LtkNavKey?) -> Unit> = mutableMapOf()

    /**
     * Register a listener for the lifetime of the component.
     * The listener will not be called for the component's initial state
     * and should be [register]ed prior to the [notify] method being called.
     */
    fun register(component: Any, listener: (LtkNavKey?) -> Unit) {
        listeners[component] = listener
    }

    fun notify(newNavKey: LtkNavKey?) {
        // Every registered listener gets the key, in the map's insertion order; nothing is ever
        // unregistered here.
        listeners.forEach { (_, listener) -> listener.invoke(newNavKey) }
    }

    /**
     * Order matters: the popped key hears REMOVED before the key now on top hears VISIBLE_AGAIN. A
     * null old key skips only the first call.
     */
    fun notifyNavKeyItsBeenPopped(oldNavKey: LtkNavKey?) {
        oldNavKey?.onPositionChange(PositionChange.REMOVED, oldNavKey)

        // NOTE: The TabScreen.tos will now be the first navKey that the old navKey
        // was pushed onto the backstack on top of.
        TabScreen.tos?.let { tos ->
            tos.onPositionChange(
                PositionChange.VISIBLE_AGAIN,
                tos
            )
        }
    }

    fun notifyNavKeyItsBeenHidden(previousTos: LtkNavKey?) {
        previousTos?.onPositionChange(PositionChange.HIDDEN, previousTos)
    }

    fun notifyNavKeyOfItsFirstVisibility(navKey: LtkNavKey?) {
        navKey?.onPositionChange(PositionChange.FIRST_VISIBILITY, navKey)
    }
}
