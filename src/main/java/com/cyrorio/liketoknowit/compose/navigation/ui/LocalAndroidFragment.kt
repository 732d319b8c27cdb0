/*
 * Hosts a Fragment inside Compose. An AndroidView shows a FragmentContainerView whose id is the
 * composite key hash, and a launched effect then creates the fragment class and passes weak
 * references to it and to the FragmentManager, along with the factory, to the host view model. The
 * effect then adds the fragment to that container in one synchronous transaction.
 * rememberLocalFragmentState keeps a LocalFragmentState across saved state by saving only its
 * state field.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.Nav3FragmentHostVM

import java.lang.ref.WeakReference

@Composable
fun <T : Fragment> LocalAndroidFragment(
    navKey: LtkNavKey,
    navHostState: MutableState<Nav3FragmentHostVM>,
    clazz: Class<T>,
    modifier: Modifier = Modifier,
    fragmentState: LocalFragmentState = rememberLocalFragmentState(),
    arguments: Bundle = Bundle.EMPTY,
    onFragmentCreated: (fragment: Fragment, navKey: LtkNavKey) -> Unit,
    onFragmentViewCreated: (fragment: Fragment, navKey: LtkNavKey) -> Unit,
) {
    // The composite key hash doubles as the container view id
    val compositeKeyHash = currentCompositeKeyHash
    val fragmentManager = LocalView.current.let { view ->
        remember(view) {
            FragmentManager.findFragmentManager(view)
        }
    }!!

    val context = LocalContext.current
    // Remembered without keys, so one factory, and the container id it carries, lasts for as long
    // as this call stays in the composition.
    val factory = remember { FragmentContainerViewFactory(compositeKeyHash) }


    AndroidView(factory = factory, modifier = modifier)

    // Re-runs whenever the manager, factory, class or state object changes, creating and adding a
    // new fragment instance each time.
    LaunchedEffect(fragmentManager, factory, clazz, fragmentState) {
        val fragment = fragmentManager.fragmentFactory.instantiate(
            context.classLoader,
            clazz.name
        )
        fragment.arguments = arguments
        navHostState.value.setFragment(WeakReference(fragment))
        navHostState.value.setContainerFactory(factory)
        navHostState.value.setFragmentManager(WeakReference(fragmentManager))

        onFragmentCreated.invoke(fragment, navKey)

        // commitNowAllowingStateLoss applies the add at once, so the fragment is attached before
        // onFragmentViewCreated runs, and it does not fail after state has been saved.
        fragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .apply {
                // If the factory has not built its container yet, nothing is added, but the empty
                // transaction still commits.
                factory.container?.let {
                    add(it, fragment, navKey.internalId)
                }
            }
            .commitNowAllowingStateLoss()

        factory.container?.let { fragmentManager.onContainerAvailable(it) }

        onFragmentViewCreated.invoke(fragment, navKey)
    }
}

@Composable
fun rememberLocalFragmentState(): LocalFragmentState =
    rememberSaveable(saver = localFragmentStateSaver()) { LocalFragmentState() }

/**
 * Saves only the state value and wraps it in a new holder on restore.
 */
private fun localFragmentStateSaver(): Saver<LocalFragmentState, *> = Saver(
    save = { it.state },
    restore = { LocalFragmentState(it) },
)
