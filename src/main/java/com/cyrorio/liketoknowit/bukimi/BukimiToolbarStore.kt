/*
 * Caches toolbar item lists per normalized page URL and publishes the active page's list to the
 * shared state flow. applyUpdate stores items under the active key, setActivePage switches keys
 * and restores any cached list, and prune drops unkept keys; all three lock the instance.
 */
package com.cyrorio.liketoknowit.bukimi

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Pushes toolbar items the overlay renders and keeps track of which page owns them.
 */
class BukimiToolbarStore(
  private val visibleItems: MutableStateFlow<List<BukimiToolbarItem>>,
  private val maxDestinations: Int = MAX_DESTINATIONS,
) {
  private val byDestination = LinkedHashMap<String, List<BukimiToolbarItem>>()
  private var activeKey = ROOT_KEY

  @Synchronized
  fun applyUpdate(items: List<BukimiToolbarItem>, forceEmpty: Boolean = false) {
    // Keep the last non-empty list for the current page instead of using incoming [].
    if (items.isEmpty() && !forceEmpty && visibleItems.value.isNotEmpty()) {
      return
    }

    // Re-inserting moves this key to the end, so the first key is the least recently updated.
    byDestination.remove(activeKey)
    if (items.isNotEmpty()) {
      byDestination[activeKey] = items
      while (byDestination.size > maxDestinations) {
        val oldest = byDestination.keys.firstOrNull() ?: break
        byDestination.remove(oldest)
      }
    }
    visibleItems.value = items
  }

  @Synchronized
  fun setActivePage(url: String?) {
    val key = normalizedKey(url)
    activeKey = key
    val cached = byDestination[key]
    // Uncached pages keep showing the previous items.
    if (!cached.isNullOrEmpty()) {
      visibleItems.value = cached
    }
  }

  @Synchronized
  fun prune(keeping: Set<String>) {
    val keys = keeping.mapTo(mutableSetOf(), ::normalizedKey)
    byDestination.keys.retainAll { it in keys }
  }

  private fun normalizedKey(url: String?): String {
    // "/a/b/?x=1" becomes "/a/b"; null, "" and "/" become the root key.
    val key = url?.substringBefore('?')?.trimEnd('/') ?: return ROOT_KEY
    return key.ifEmpty { ROOT_KEY }
  }

  companion object {
    private const val MAX_DESTINATIONS = 8
    private const val ROOT_KEY = "__root__"
  }
}
