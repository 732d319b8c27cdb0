/*
 * Lets Compose navigation show an Android Fragment of a given class, using a Nav3FragmentHostVM in
 * navState to track the fragment, its fragment manager and its container. When the content lambda
 * runs, it checks whether all three pieces still exist. If they do, it re-attaches the existing
 * fragment inside its existing container view. If not, it creates a fresh fragment through
 * LocalAndroidFragment. Both paths use fragmentHostModifier, which adds top inset padding only on
 * the Watch tab.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.fadeInFadeOutSpringy
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.LocalAndroidFragment
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.Nav3FragmentHostVM
import timber.log.Timber

/**
 * Nav key that hosts an Android Fragment of the given class inside Compose navigation.
 * A fragment that already exists is re-attached; otherwise a new one is created.
 */
data class GenericFragmentNavKey<T : Fragment>(
    override val name: String,
    override var onBack: () -> Boolean = { false },
    override var metadata: Map<String, Any> = fadeInFadeOutSpringy(),
    override var tabScreen: TabScreen = TabScreen.Feed,
    override var containerColor: MutableState<Color> = mutableStateOf(RunwayColors.baseWhite),
    override var showBottomNavBar: MutableState<Boolean> = mutableStateOf(true),
    override var hideSystemUI: MutableState<Boolean> = mutableStateOf(false),
    override var onPositionChange: (PositionChange, LtkNavKey) -> Unit = { _, _ -> },
    val clazz: Class<T>,
    var arguments: Bundle? = null,
    var onFragmentCreated: (Fragment, LtkNavKey) -> Unit = { _, _ -> },
    var onFragmentViewCreated: (Fragment, LtkNavKey) -> Unit = { _, _ -> },
    var navState: MutableState<Nav3FragmentHostVM> = mutableStateOf(
        Nav3FragmentHostVM(clazz = clazz, arguments = arguments).also {
            // Default parameter values are evaluated in order, so the new view model gets the
            // tabScreen and onFragmentCreated passed to this key; assigning those vars later does
            // not update the view model.
            it.tabScreen = tabScreen
            it.onFragmentCreated = onFragmentCreated
        }
    ),
    var modifier: Modifier = Modifier.fillMaxSize(),
    override var content: @Composable (LtkNavKey) -> Unit = { key ->
        (key as? GenericFragmentNavKey<*>)?.let { navKey ->
            val hasFragmentComponents = hasFragmentComponents(navState.value)
            // navState, modifier and onFragmentViewCreated here are the constructor parameter
            // values, while clazz and arguments are read from the key passed in, which is normally
            // this key.
            when (hasFragmentComponents) {
                true -> ShowExistingFragment(navKey, navState, modifier)
                false -> ShowNewFragment(
                    navKey = navKey,
                    clazz = navKey.clazz,
                    navState = navState,
                    onFragmentViewCreated = onFragmentViewCreated,
                    modifier = modifier,
                    arguments = navKey.arguments ?: Bundle.EMPTY
                )
            }
        } ?: run {
            // Reached when the key passed in is not a GenericFragmentNavKey; nothing is drawn, and
            // a back navigation is triggered from inside composition.
            Timber.d("frag: <<<NO NAV KEY>>, no content, ...")
            Backstack.onAppBack()
        }
    },
) : LtkNavKey(name, content, onBack, metadata,
    onPositionChange = onPositionChange,
    containerColor = containerColor,
    hideSystemUI = hideSystemUI),
    FragmentEmbedHost {

    init {
        // The LtkNavKey constructor call above does not pass tabScreen, so the base field is set
        // here.
        super.tabScreen = tabScreen
        // Tracking failures are swallowed so that building the key never fails because of event
        // reporting; the class reported is this key's class, and the fragment is identified only
        // through name.
        try {
            Eventing.trackNavigation(clazz = this::class.java, type = "pushed-to", clazzName = name, properties = emptyMap())
        } catch (e: Throwable) {
        }
    }

    override val fragmentEmbedNavState: MutableState<Nav3FragmentHostVM>
        get() = navState

    // Compares Class objects exactly, so a subclass of clazz returns false.
    override fun embedsFragment(clazz: Class<*>): Boolean {
        return this.clazz == clazz
    }

    companion object {

        /**
         * Returns true only when all three are non-null; for example, if the fragment reference
         * has cleared but the container remains, this returns false and a new fragment is built.
         */
        fun hasFragmentComponents(navState: Nav3FragmentHostVM): Boolean {
            return (navState.fragment.get() != null &&
                        navState.fragmentManager.get() != null &&
                        navState.containerFactory?.container != null)
        }

        @Composable
        fun <T : Fragment> ShowNewFragment(
            navKey: LtkNavKey,
            clazz: Class<T>,
            navState: MutableState<Nav3FragmentHostVM>,
            onFragmentViewCreated: (Fragment, LtkNavKey) -> Unit,
            modifier: Modifier,
            arguments: Bundle = Bundle.EMPTY,
        ) {
            Timber.d("frag: NEW for LocalAndroidFragment, " + navKey.name + ", " + navKey.internalId.take(8))

            LocalAndroidFragment(
                navKey = navKey,
                navHostState = navState,
                clazz = clazz,
                modifier = fragmentHostModifier(navKey, modifier),
                fragmentState = navState.value.fragmentState,
                arguments = arguments,
                onFragmentCreated = remember(navState) {
                    { frag: Fragment, ltkNavKey: LtkNavKey ->
                        Timber.d("frag: ON FRAGMENT CREATED " + ltkNavKey.name)
                        // When the key carries video content, that content records the key before
                        // the host view model's callback runs.
                        LtkNavKey.getVideoContentOrNull(ltkNavKey)?.apply {
                            ltkNavKeyForDisplayOnly = ltkNavKey
                        }
                        // navState.value is read when the callback fires, not when it is
                        // remembered, so a replaced view model's callback is the one used;
                        // remember(navState) keeps one lambda until the navState object itself
                        // changes.
                        navState.value.onFragmentCreated.invoke(frag, ltkNavKey)
                    }
                },
                onFragmentViewCreated = onFragmentViewCreated,
            )
        }

        @Composable
        fun ShowExistingFragment(navKey: LtkNavKey, navState: MutableState<Nav3FragmentHostVM>, modifier: Modifier) {
            Timber.d("frag: EXISTING for AndroidView fragment, " + navKey.name + ", " + navKey.internalId)

            // The factory returns the container already held by the view model instead of creating
            // a new one; the branch is only taken after hasFragmentComponents confirmed the
            // container is non-null.
            AndroidView(
                factory = remember(navState) {
                    { _: Context -> navState.value.containerFactory?.container!! }
                },
                modifier = fragmentHostModifier(navKey, modifier),
                update = remember(navState, navKey) {
                    { _: FragmentContainerView ->
                        try {
                            (navState.value.fragmentManager.get())?.let { supportFragmentManager ->
                                val fm = supportFragmentManager.beginTransaction()

                                // reattach
                                navState.value.fragment.get()?.let { frag ->
                                    Timber.d("frag: ATTACH fragment, " + navKey.name + ", " + navKey.internalId)
                                    // Only attach is called, so a fragment that is already in the
                                    // manager is reused rather than added again.
                                    fm.attach(frag)
                                }
                                // The transaction is committed even when the fragment reference is
                                // null, which commits an empty transaction.
                                fm.commit()
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                            // Any failure while re-attaching logs the exception and navigates back
                            // instead of leaving a blank host.
                            Backstack.onAppBack()
                        }
                    }
                }
            )
        }

        /**
         * Pads the fragment host below the status bar and display cutout when the Watch tab is selected,
         * unless the system UI is hidden.
         */
        @Composable
        internal fun fragmentHostModifier(navKey: LtkNavKey, base: Modifier): Modifier {
            // hideSystemUI is checked first, so hidden system UI means no padding even on the
            // Watch tab.
            return when {
                // system UI hidden: no inset padding
                navKey.hideSystemUI.value -> base
                // not the Watch tab: no inset padding
                TabScreen.appTabSelected != TabScreen.Watch -> base
                // Watch tab: pad the top for status bar and display cutout
                else -> base.windowInsetsPadding(
                    WindowInsets.statusBars.union(WindowInsets.displayCutout).only(WindowInsetsSides.Top)
                )
            }
        }
    }

    override fun toString(): String {
        // For keys with video content, the label joins the content name, this key's name and the
        // first 8 characters of the recorded display key's id; otherwise it is name plus the first
        // 8 characters of internalId.
        val videoContent = getVideoContentOrNull(this)
        val videoContentName = videoContent?.run {
            "${videoContent.name}-${this@GenericFragmentNavKey.name}-${ltkNavKeyForDisplayOnly?.internalId?.take(8)}"
        } ?: "${name}-${internalId.take(8)}"

        // myTab() is called on the base key and shows the tab this key belongs to in log output.
        return "   GenericFNK: myTab=${myTab()}, name=$videoContentName"
    }

}
