// Stand-in for the SwipeRevealLayout library's ViewBinderHelper (com.chauthai.swipereveallayout):
// remembers which item ids are open, so a recycled layout bound to an id shows that id's state,
// and with openOnlyOne opening one item closes the others.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    /**
     * Open ids live only in memory; the library can also save and restore them through saveStates
     * and restoreStates.
     */
    private val openIds = mutableSetOf<String>()
    private val layouts = mutableMapOf<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        layouts.entries.removeAll { it.value === swipeLayout }
        layouts[id] = swipeLayout
        swipeLayout.onStateChanged = { opened ->
            if (opened) {
                if (openOnlyOne) {
                    (openIds - id).forEach { other -> layouts[other]?.close(true) }
                    openIds.clear()
                }
                openIds += id
            } else {
                openIds -= id
            }
        }
        if (id in openIds) swipeLayout.open(false) else swipeLayout.close(false)
    }
}
