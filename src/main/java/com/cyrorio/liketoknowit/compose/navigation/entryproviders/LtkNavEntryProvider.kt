/*
 * Turns each LtkNavKey into a navigation3 NavEntry and hands it over through the provider lambda.
 * When the key's reveal policy is anything other than None, the key's content is wrapped in an
 * LtkNavRevealHost.
 */
package com.cyrorio.liketoknowit.compose.navigation.entryproviders

import androidx.navigation3.runtime.NavEntry
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.reveal.LtkNavRevealHost
import com.cyrorio.liketoknowit.compose.navigation.reveal.LtkNavRevealPolicy

class LtkNavEntryProvider {
    val provider : (LtkNavKey) -> NavEntry<LtkNavKey> = { key ->
        if (key.revealPolicy == LtkNavRevealPolicy.None) {
            // With no reveal policy, a key's own navEntry takes priority. A new entry is built
            // from the key's content and metadata only when that navEntry is null.
            key.navEntry ?: NavEntry<LtkNavKey>(
                key = key,
                contentKey = key,
                metadata = key.metadata,
                content = { it.content(it) },
            )
        } else {
            NavEntry<LtkNavKey>(
                key = key,
                contentKey = key,
                metadata = key.metadata,
                content = {
                    LtkNavRevealHost(key.revealPolicy) {
                        // This branch always builds a fresh entry and ignores any navEntry the key
                        // carries.
                        key.content(key)
                    }
                }
            )
        }
    }
}
