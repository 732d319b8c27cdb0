/*
 * An implementer receives the LTK to open in the editor.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance.delegates

import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk

/**
 * Opens an LTK for editing.
 */
interface EditLtkDelegate {
    fun editLtk(ltk: LtkDataLtk)
}
