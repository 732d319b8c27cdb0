/*
 * Holds a navigation key for a Navigation 3 back stack that carries its composable content, a back
 * interceptor, transition metadata and observable UI flags for the container color, the bottom bar
 * and the system UI. Construction wraps the key in a NavEntry whose content calls the key's
 * current content lambda. Each key belongs to a TabScreen through a lateinit field, which must be
 * set before removal, myTab or toString run. Teardown resets any video content and then removes an
 * embedded Fragment and clears its references. Companion helpers look for video content on Screen
 * state, then on a hosted Fragment, then on TabScreen state.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment
import androidx.navigation3.runtime.NavEntry

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.BackstackManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.fadeInFadeOutSpringy
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.FragmentEmbedHost
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.reveal.LtkNavRevealPolicy
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent

import java.lang.ref.WeakReference
import java.util.UUID


import org.koin.java.KoinJavaComponent.inject

/**
 * internalId defaults to a random UUID, so two keys with the same name stay distinct in the
 * backstack and in toString, which shows its first 8 characters.
 */
open class LtkNavKey(
    open val name: String,                                   // Friendly name for debugging
    open var content: @Composable (LtkNavKey) -> Unit,       // Set content @Composable
    open var onBack: () -> Boolean = { false },              // onBack interceptor
    open var metadata: Map<String, Any> = fadeInFadeOutSpringy(),
    open var navEntry: NavEntry<LtkNavKey>? = null,
    open var containerColor: MutableState<Color> = mutableStateOf(RunwayColors.baseWhite),
    open var showBottomNavBar: MutableState<Boolean> = mutableStateOf(true),
    open var hideSystemUI: MutableState<Boolean> = mutableStateOf(false),
    open var onPositionChange: (positionChange: PositionChange, ltkNavKey: LtkNavKey) -> Unit = { _, _ -> },
    val internalId: String = UUID.randomUUID().toString(),
){
    // Reading this before it is assigned throws UninitializedPropertyAccessException, which
    // affects removeFromBackstack, myTab and toString.
    open lateinit var tabScreen: TabScreen

    // Resolved lazily from Koin on first access, and used here only to log the backstacks after a
    // removal.
    val backstackManager by inject<BackstackManager>(BackstackManager::class.java)
    open val revealPolicy: LtkNavRevealPolicy = LtkNavRevealPolicy.None

    init{
        // Default entry renders whatever content this key currently holds
        if (this.navEntry == null) {
            val key: LtkNavKey = this
            // The lambda reads it.content at render time rather than capturing it now, so a later
            // reassignment of content changes what the entry draws; a navEntry passed to the
            // constructor is kept unchanged.
            navEntry = NavEntry(key = key, contentKey = key, content = { it.content(it) })
        }
    }

    fun removeNavKey(){
        removeFromBackstack()
        backstackManager.log.logBackstacks("removeNavKey()")
    }

    private fun removeFromBackstack(){
        // Removal goes by internalId in the owning tab's backstack, not by object identity.
        tabScreen.backstack.remove(internalId)
    }

    fun tearDownNavKey(){
        // 1. If there is video content, reset it
        // 2. If there is hosted Fragment, remove it and set the hosted fragment's reference 'null' to encourage garbage collection
        getVideoContentOrNull(this)?.reset()
        // Video is reset before the fragment cleanup runs.
        cleanUpFragmentNavKey()
    }

    fun cleanUpFragmentNavKey() {
        ((this as? FragmentEmbedHost)?.fragmentEmbedNavState?.value)?.let { fragmentEmbedVM ->
            removeFragment(justDetach = false)
            // Set the references to null to encourage garbage collection
            fragmentEmbedVM.fragment = WeakReference(null)
            fragmentEmbedVM.fragmentManager = WeakReference(null)
            fragmentEmbedVM.containerFactory?.container = null
            fragmentEmbedVM.containerFactory = null
        }
    }

    fun removeFragment(justDetach: Boolean = false){
        // Any exception from the transaction is swallowed, so the caller gets no signal and the
        // fragment stays where it was.
        try {
            (this as? FragmentEmbedHost)?.fragmentEmbedNavState?.value?.let { fragmentEmbedVM ->
                (fragmentEmbedVM.fragmentManager.get())?.let { fm ->
                    (fragmentEmbedVM.fragment.get())?.let { fragment ->
                        fm.beginTransaction().apply {
                            // Detach destroys the fragment's view but keeps it in the manager;
                            // remove takes it out entirely; commit schedules the transaction
                            // rather than running it at once.
                            if(justDetach){
                                detach(fragment)
                            } else {
                                remove(fragment)
                            }
                            commit()
                        }
                    }
                }
            }
        } catch(_: Exception){
            // NOP
        }
    }

    fun myTab(): String{
        return tabScreen.name
    }

    override fun toString(): String {
        return "   LtkNK: myTab=${myTab()}, name=$name-${internalId.take(8)}"
    }

    companion object{
        fun getTabScreenOrNull(navKey: LtkNavKey?): TabScreen? {
            // A null key or a key that is not a TabScreen gives null.
            return navKey as? TabScreen
        }

        fun getFragmentOrNull(navKey: LtkNavKey?): Fragment? {
            (navKey as? FragmentEmbedHost)?.let { fragmentEmbedHost ->
                fragmentEmbedHost.fragmentEmbedNavState?.value?.let{ fragmentEmbedNavState ->
                    fragmentEmbedNavState.fragment?.let { fragmentRef ->
                        fragmentRef.get()?.let{ fragment ->
                            return fragment
                        }
                    }
                }
            }
            // Reached when the key is not a FragmentEmbedHost, has no nav state, or its weak
            // reference has been cleared.
            return null
        }

        fun getTabWithVideoContentOrNull(navKey: LtkNavKey?): IVideoContent?{
            return getTabScreenOrNull(navKey)?.state?.value as? IVideoContent
        }

        fun getFragmentWithVideoContentOrNull(navKey: LtkNavKey?): IVideoContent?{
            return getFragmentOrNull(navKey) as? IVideoContent
        }

        fun getScreenOrNull(navKey: LtkNavKey?): Screen<*>? {
            return navKey as? Screen<*>
        }

        fun getScreenWithVideoContentOrNull(navKey: LtkNavKey?): IVideoContent?{
            return (navKey as? Screen<*>)?.state?.value as? IVideoContent
        }

        private fun getAsIVideoContent(navKey: LtkNavKey?): IVideoContent?{
            // The first non-null result wins, in the order Screen state, hosted Fragment, then
            // TabScreen state.
            return getScreenWithVideoContentOrNull(navKey) ?:
            getFragmentWithVideoContentOrNull(navKey) ?:
            getTabWithVideoContentOrNull(navKey)
        }

        fun getVideoContentOrNull(navKey: LtkNavKey?): VideoContent? {
            // Null when none of the three lookups yields an IVideoContent.
            return getAsIVideoContent(navKey)?.videoContent
        }
    }
}
