/*
 * Open view model whose suspending fetchItems does nothing until overridden.
 */
package models.flows.video.viewmodels

open class AllCreatorsVideosVM {
    open suspend fun fetchItems(useNetworkCache: Boolean) {
    }
}
