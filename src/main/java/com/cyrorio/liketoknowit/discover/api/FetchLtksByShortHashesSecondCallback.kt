/*
 * Calls the completion callback with null, reporting no result.
 */
package com.cyrorio.liketoknowit.discover.api

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

internal suspend fun fetchLtksByShortHashesSecondCallback(runWhenDone: (LtksMainDelta?) -> Unit) = runWhenDone(null)
