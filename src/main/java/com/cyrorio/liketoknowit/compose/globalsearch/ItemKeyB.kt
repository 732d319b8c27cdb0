/*
 * Index-to-key adapter over a fixed item list.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

private class ItemKeyB(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<LtkWithPublisher>
) : (Int) -> Any {
    /**
     * An index outside the list throws from the lookup before key runs.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
