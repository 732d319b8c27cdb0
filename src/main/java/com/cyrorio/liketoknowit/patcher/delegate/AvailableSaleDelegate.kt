/*
 * Contract through which an implementer supplies the current Sale when asked.
 */
package com.cyrorio.liketoknowit.patcher.delegate

import com.cyrorio.liketoknowit.patcher.model.Sale

interface AvailableSaleDelegate {

    fun getSale(): Sale
}
