package com.cyrorio.liketoknowit.delegates

/** A screen that hosts video players, which its container shows, hides and hands back presses to. */
interface VideoComponentDelegate {
    fun setVisibility(isVisible: Boolean)

    fun notifyOnBackPressedToThisFragment()

    fun componentIsActive(): Boolean

    fun getComponent(): Any = this

    fun getSelectedLtkId(): String? = null

    fun setSelectedLtkId(ltkId: String?) {}
}
