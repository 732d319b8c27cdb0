/*
 * Two callbacks an implementer supplies: select receives a chosen draft LTK with its media
 * objects, and leave closes the sheet.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet.delegates

import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk

/**
 * The drafts sheet: a draft is picked to continue editing, then the sheet closes.
 */
interface DraftDataFragmentDelegate {
    fun select(ltk: LtkDataLtk, mediaObjects: List<MediaObject>)
    fun leave()
}
