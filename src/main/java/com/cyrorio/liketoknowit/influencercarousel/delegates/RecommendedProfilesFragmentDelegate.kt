/*
 * Lets shared code reach a screen's loading row without knowing the screen's type.
 */
package com.cyrorio.liketoknowit.influencercarousel.delegates

import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader

/** A screen listing recommended creators: its list's loading row. */
interface RecommendedProfilesFragmentDelegate {
    val loader: RecyclerViewLoader
}
