/*
 * Contract through which an implementer dismisses the shown banner ad.
 */
package com.cyrorio.liketoknowit.patcher.delegate

interface DismissBannerAdDelegate {

    fun dismissAd()
}
