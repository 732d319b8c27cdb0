/*
 * Only GLOBAL exists; RecentSearchesListFlow passes its name to load and save.
 */
package models.flows.recentsearches

/**
 * Which recent-searches list is meant; the name is the storage key suffix.
 */
enum class RecentSearchType {
    GLOBAL
}
