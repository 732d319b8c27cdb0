/*
 * Only the kind of event is reported; the typed text goes through a separate string callback.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

/** What happened in a search bar, as its onEvent callback reports it. */
enum class SearchViewEventType {
    HAS_FOCUS_EVENT,
    LOST_FOCUS_EVENT,
    SEARCH_CHANGED_EVENT,
    SEARCH_SUBMIT_EVENT,
    CLEAR_CLICK_EVENT,
    CANCEL_CLICK_EVENT,
    BACK_CLICK_EVENT,
    SORT_CLICK_EVENT,
    FILTER_CLICK_EVENT,
    PROFILE_MENU_CLICK,
}
