/*
 * Seven optional search-bar parts that a screen can switch on or off.
 */
package models.flows.searchuiflow

/**
 * The optional parts of the search bar a screen shows.
 */
enum class SearchUiElements {
    LOGO, MENU, CART, BACK_BUTTON, DEBUG_BUTTON, FILTER, SORT
}
