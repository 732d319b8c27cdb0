/*
 * Base for view models of paged LTK lists: meta is set from each page's response and tells whether
 * another page exists.
 */
package com.cyrorio.liketoknowit.discover

import android.app.Application
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.RsViewModel

/**
 * A view model of a paged list of LTKs; [meta] holds the paging cursor of the last page.
 */
abstract class LtksViewModel<T>(application: Application) : RsViewModel<T>(application) {
    /**
     * Null before the first page and after clearMeta, which areThereMoreLtks reads as more to
     * fetch. A non-empty lastId also means more; an empty or missing one means done.
     */
    var meta: Meta? = null

    /** More pages follow until a page comes back without a cursor to continue from. */
    fun areThereMoreLtks(): Boolean = meta == null || !meta?.lastId.isNullOrEmpty()

    /** Forgets the paging cursor, so the next fetch starts from the first page. */
    fun clearMeta() {
        // Call before a refresh so areThereMoreLtks reports true again.
        meta = null
    }
}
