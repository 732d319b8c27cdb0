package com.cyrorio.liketoknowit.app

import com.cyrorio.liketoknowit.appeventtracking.Eventing

/**
 * Which screen (view) and which tab the user is on, and the screen before, for the tracking
 * events. Setting the current view moves the old one to [previousView].
 */
object ViewTracking {

    @JvmStatic
    var currentView: String? = null
        set(value) {
            if (value != field) previousView = field
            field = value
        }

    @JvmStatic
    var previousView: String? = null

    @JvmStatic
    var currentTab: String? = null

    /** Where the current list of content came from, e.g. the feed tab shown. */
    @JvmStatic
    var source: String? = null

    @JvmName("currentViewOf")
    fun getCurrentView(): String? = currentView

    @JvmName("previousViewOf")
    fun getPreviousView(): String? = previousView

    @JvmName("currentTabOf")
    fun getCurrentTab(): String? = currentTab

    @JvmName("sourceOf")
    fun getSource(): String? = source

    @JvmName("updateCurrentView")
    fun setCurrentView(view: String?) {
        currentView = view
    }

    /**
     * Sets the current view and sends its screen view with what the screen shows ([payload]: a
     * creator, post, products...) and the promotion it belongs to.
     */
    fun setCurrentView(view: String?, payload: Any?, promotionId: String? = null) {
        currentView = view
        view?.let { Eventing.viewTracking(it, payload, promotionId) }
    }

    @JvmName("updateCurrentTab")
    fun setCurrentTab(tab: String?) {
        currentTab = tab
    }
}
