/*
 * Keeps the app's tracking context in one process-wide object that any screen can read or write.
 * Every setCurrentView overload assigns currentView through its setter, so previousView stays up
 * to date however the view is set. The publisher and subjects add detail about that same view.
 */
package com.cyrorio.liketoknowit.app

import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Which screen (view) and which tab the user is on, and the screen before, for the tracking
 * events. Setting the current view moves the old one to [previousView].
 */
object ViewTracking {

    @JvmStatic
    var currentView: String? = null
        set(value) {
            // Only a real change shifts the old value. After "feed" then "search", previousView is
            // "feed", and setting "search" again keeps it.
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

    /**
     * The property already has a JVM getter named getCurrentView, so these functions need other
     * JVM names; Java calls them currentViewOf and so on.
     */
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
        // Clears the publisher so it does not carry over from a creator page, but leaves
        // currentViewSubjects unchanged.
        currentPublisher = null
    }

    /** The creator whose page is the current view; null on other views. */
    @JvmStatic
    var currentPublisher: Publisher? = null

    /** The current view is a creator's page: records the view and whose page it is. */
    fun setCurrentView(view: String?, publisher: Publisher?) {
        currentView = view
        currentPublisher = publisher
    }

    /** What the current view shows (its publisher, post or id), set together with the view. */
    var currentViewSubjects: List<Any?> = emptyList()

    /** Sets the current view and what it shows, e.g. the creator of a collection page. */
    fun setCurrentView(view: String?, vararg subjects: Any?) {
        // Goes through the one-argument overload, so currentPublisher is cleared even when one of
        // the subjects is a Publisher.
        setCurrentView(view)
        currentViewSubjects = subjects.toList()
    }

    @JvmName("updateCurrentTab")
    fun setCurrentTab(tab: String?) {
        currentTab = tab
    }
}
