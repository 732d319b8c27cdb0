package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import java.util.Locale

private const val GENCHAT_PRODUCT_DETAILS_TRACE_TAG = "GenChatProductDetailsTrace"

/**
 * Maps [requestedIds] to [fetchedPublishers] in request order. An id matches a publisher's profile
 * id case-insensitively, or else a non-zero numeric account id. Ids without a match are skipped.
 */
internal fun resolvePublishersForRequestedProfileIds(
    requestedIds: List<String>,
    fetchedPublishers: List<Publisher>,
): List<Publisher> {
    if (requestedIds.isEmpty() || fetchedPublishers.isEmpty()) return emptyList()
    // On duplicate profile ids (compared lowercased), associateBy keeps the last publisher.
    val byLowerId = fetchedPublishers.associateBy { it.profile.id.lowercase(Locale.US) }
    val byAccountId =
        fetchedPublishers
            .filter { it.profile.accountId != 0 }
            .associateBy { it.profile.accountId }
    val resolved = mutableListOf<Publisher>()
    for (raw in requestedIds) {
        val t = raw.trim()
        val match =
            byLowerId[t.lowercase(Locale.US)]
                ?: t.toIntOrNull()?.let { byAccountId[it] }
        // A repeated requested id adds the same publisher again.
        if (match != null) resolved.add(match)
    }
    return resolved
}

@Composable
internal fun GenChatCreatorProfileRow(
    publisher: LtkWithPublisher,
) {
    // Renders nothing when the ltk has no publisher.
    val creator = publisher.publisher ?: return
    // Falls back to the ltk id when the profile id is blank, so the remembered VM still has a key.
    val followVmKey = creator.profile.id.ifBlank { publisher.ltk.id }
    val profileState = remember(followVmKey) {
        mutableStateOf(
            ProfileVM(
                id = followVmKey,
                followButtonVM = FollowButtonVM.create(
                    id = followVmKey,
                    isFollowingState = mutableStateOf(false),
                    isProcessingState = mutableStateOf(false),
                    didSetFollowState = mutableStateOf(false),
                    publisher = mutableStateOf(creator),
                ),
            ),
        )
    }
    // Keeps the remembered follow button pointed at the latest publisher.
    androidx.compose.runtime.LaunchedEffect(creator) {
        // remember only rebuilds when the key changes, so a newer creator with the same key
        // reaches the VM only through this write.
        profileState.value.followButtonVM.publisher.value = creator
    }
    ProfileComposable(profileState = profileState)
}
