/*
 * Round-trips an LTK through GsonRs JSON, so the copy shares no objects with the source.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata

import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.utilities.GsonRs

/**
 * An independent copy of [ltk] (through JSON), so edits to it leave the draft untouched; null for
 * a null LTK.
 */
fun deepCopy(ltk: LtkDataLtk?): LtkDataLtk? =
    ltk?.let { GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(it), LtkDataLtk::class.java) }

/**
 * The JvmName keeps this extension's JVM signature from clashing with the top-level function of
 * the same name.
 */
@JvmName("deepCopyOf")
fun LtkDataLtk.deepCopy(): LtkDataLtk? = deepCopy(this)
