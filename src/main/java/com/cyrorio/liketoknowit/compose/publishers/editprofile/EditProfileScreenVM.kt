/*
 * Holds the Compose state for a screen that creates a publisher profile (when profileId is null or
 * empty) or edits an existing one, and runs its load and save flows against the injected Api and
 * PublisherFlowRepository. Loading fills profile, originalProfile and the editable text fields,
 * and contributor rows are built from accountUsers and profileUsers once both are loaded. Saving
 * starts at checkDisplayNameAndSave, which checks the name for duplicates, then performSave
 * branches to createProfile or updateProfile. Those wait for a repository LiveData's first
 * emission, upload pending images, link or unlink changed contributors, and normally end in
 * finalizeSaveSuccess. Network and parsing run on CoroutineScope.ioScope, and state written from
 * that background work is switched to Dispatchers.Main.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context
import android.net.Uri
import android.os.SystemClock

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Observer

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ProfileUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestUpdateProfileInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.events.ProfileEditSignals
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.mappers.toProfileUser
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile

import common.CoroutineScope
import common.api.Api
import common.format

import memorycache.MemoryCache

import models.LinkUnlinkResponseBody
import models.ProfileUsers
import models.Profiles
import models.SingleProfileDelta

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class EditProfileScreenVM(
    val profileId: String?,
) : KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so the Api is not looked up until a load or
     * save runs.
     */
    internal val api: Api by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()

    /**
     * Create mode when no id or an empty id is given; this flag picks the isDirty rule, skips
     * loading and routes performSave to createProfile.
     */
    val isCreating: Boolean = profileId.isNullOrEmpty()

    // Profile data
    var profile by mutableStateOf<PublisherProfile?>(null)
        internal set
    /**
     * Baseline that isDirty and updateProfile compare the edited fields against; it stays null in
     * create mode and until loadProfile succeeds.
     */
    var originalProfile by mutableStateOf<PublisherProfile?>(null)
        internal set
    var displayName by mutableStateOf("")
    var aboutYou by mutableStateOf("")
    var avatarUrl by mutableStateOf<String?>(null)
    var backgroundUrl by mutableStateOf<String?>(null)

    // Local images pending upload
    var avatarLocalUri by mutableStateOf<Uri?>(null)
    /**
     * A non-null local path marks an image waiting for upload; it makes an edit dirty and is
     * cleared by finalizeSaveSuccess after the save.
     */
    var avatarLocalPath by mutableStateOf<String?>(null)
    var backgroundLocalUri by mutableStateOf<Uri?>(null)
    var backgroundLocalPath by mutableStateOf<String?>(null)

    // Contributors
    val contributors = mutableStateListOf<ContributorItem>()
    /**
     * Account users feed buildContributorsList, and profileUsers tells which of them are already
     * linked to this profile.
     */
    var accountUsers by mutableStateOf<List<AccountUser>>(emptyList())
        internal set
    var profileUsers by mutableStateOf<List<ProfileUser>>(emptyList())
        internal set

    // UI state
    var isSaving by mutableStateOf(false)
    var isLoading by mutableStateOf(true)
    var isInitialEditProfileRevealComplete by mutableStateOf(false)

    fun markInitialEditProfileRevealComplete() {
        isInitialEditProfileRevealComplete = true
    }

    /**
     * True once the reveal has been marked complete or loading has finished, so the content stays
     * shown even if isLoading is later set again.
     */
    fun isInitialEditProfileRevealContentReady(): Boolean =
        isInitialEditProfileRevealComplete || !isLoading
    /**
     * Holds an Android string resource id, or null when the name field has no error to show.
     */
    var displayNameError by mutableStateOf<Int?>(null) // string res id
    var saveResult by mutableStateOf<SaveResult?>(null)
    var showDiscardDialog by mutableStateOf(false)
    var showAboutYouSheet by mutableStateOf(false)

    // Derived
    val isDirty by derivedStateOf {
        // A new profile counts as changed as soon as a non-blank name has been typed.
        if (isCreating) {
            displayName.isNotBlank()
        } else {
            // Until originalProfile has loaded, an edit is never dirty, so back navigation and
            // saving are not blocked by a half-loaded screen.
            val original = originalProfile ?: return@derivedStateOf false
            // Null original fields compare as empty strings, so an original null aboutYou against
            // an empty field is not a change; a contributor counts only when its selection differs
            // from its loaded state.
            displayName != (original.displayName ?: "") ||
                    aboutYou != (original.aboutYou ?: "") ||
                    avatarLocalPath != null || backgroundLocalPath != null ||
                    contributors.any { it.isSelected != it.wasSelected }
        }
    }

    /**
     * Trims the name and turns spaces into underscores, e.g. " My Shop " previews as
     * shopltk.com/explore/My_Shop, the same form performSave sends.
     */
    val profileUrlPreview: String
        get() = "shopltk.com/explore/${displayName.trim().replace(' ', '_')}"

    // region Load

    fun loadProfile() {
        // In create mode there is nothing to fetch, so the screen is marked loaded at once.
        if (isCreating) {
            isLoading = false
            return
        }

        // Fetches without the cache flag and decodes a SingleProfileDelta; the results are
        // assigned on the main thread because they are Compose state.
        CoroutineScope.ioScope.launch {
            try {
                val id = profileId ?: return@launch
                val json = api.profile.fetchProfileById(id = id, useCacheFeatureFlag = false)
                val delta = format.decodeFromString(SingleProfileDelta.serializer(), json)
                val coreProfile = delta.profile
                val loaded = coreProfile.toPublisherProfile()
                val origin = PublisherProfile().apply { copy(loaded) }

                withContext(Dispatchers.Main) {
                    profile = loaded
                    originalProfile = origin
                    displayName = loaded.displayName ?: ""
                    aboutYou = loaded.aboutYou ?: ""
                    avatarUrl = loaded.avatarUrl
                    backgroundUrl = loaded.bgImageUrl
                    isLoading = false
                }
            } catch (e: Exception) {
                Timber.e(e, "loadProfile failed")
                withContext(Dispatchers.Main) {
                    isLoading = false
                }
            }
        }
    }

    fun loadAccountUsers(onLoaded: () -> Unit = {}) {
        // A null LiveData means no request was started; onLoaded still runs so callers waiting on
        // it are not left hanging.
        val observable = publisherFlowRepository.fetchAccountUsers(CoroutineScope.ioScope)
        if (observable == null) {
            onLoaded()
            return
        }

        CoroutineScope.ioScope.launch {
            // observeForever has to be called on the main thread, hence the switch before
            // attaching.
            withContext(Dispatchers.Main) {
                observable.observeForever(object : Observer<ApiResponse<List<AccountUser>?>?> {
                    override fun onChanged(value: ApiResponse<List<AccountUser>?>?) {
                        // The observer detaches on its first emission, making this a one-shot
                        // read; a null response or null data leaves an empty list.
                        observable.removeObserver(this)
                        accountUsers = value?.data ?: emptyList()
                        onLoaded()
                    }
                })
            }
        }
    }

    fun loadProfileUsers() {
        // In create mode there are no linked users to fetch, so this returns without work.
        val id = profileId ?: return
        CoroutineScope.ioScope.launch {
            try {
                val json = api.profile.fetchProfileUsers(profileId = id, useCacheFeatureFlag = false)
                val profileUsersResponse = format.decodeFromString(
                    ProfileUsers.serializer(),
                    json
                )
                val items = profileUsersResponse.profileUsers.map { it.toProfileUser() }
                withContext(Dispatchers.Main) {
                    profileUsers = items
                }
            } catch (e: Exception) {
                Timber.e(e, "loadProfileUsers failed")
            }
        }
    }

    /**
     * Needs accountUsers and profileUsers loaded first; called earlier, every row simply starts
     * unselected.
     */
    fun buildContributorsList() {
        val currentUserId = User.currentUser?.publisherId ?: ""
        // The signed-in publisher is left out of the list so they cannot link or unlink
        // themselves.
        val filteredUsers = accountUsers.filter { it.id != currentUserId }

        val items = filteredUsers.map { user ->
            val isLinked = profileUsers.any { it.rsUserId == user.id && it.status == "ENABLED" }
            ContributorItem(
                user = user,
                isSelected = isLinked,
                wasSelected = isLinked
            )
        }
        // Cleared and refilled in place so observers of the same state list see the new rows.
        contributors.clear()
        contributors.addAll(items)
    }

    fun toggleContributor(index: Int) {
        // Out-of-range indexes are ignored instead of throwing.
        if (index in contributors.indices) {
            val item = contributors[index]
            // Replacing the element, rather than mutating it, is what lets the state list and
            // isDirty notice the toggle.
            contributors[index] = item.copy(isSelected = !item.isSelected)
        }
    }

    // endregion

    // region Save

    fun checkDisplayNameAndSave(context: Context) {
        // Ignores repeat taps while a save is running and saves only when something changed.
        if (isSaving || !isDirty) return

        val nameToCheck = displayName.trim()
        if (nameToCheck.isBlank()) {
            displayNameError = com.cyrorio.liketoknowit.R.string.ltk_shop_name_required
            return
        }

        // isSaving is set before any async work so a second call returns early at the guard above.
        isSaving = true
        displayNameError = null
        saveResult = null

        // Skip check if unchanged
        if (nameToCheck.equals(originalProfile?.displayName, ignoreCase = true)) {
            performSave(context)
            return
        }

        CoroutineScope.ioScope.launch {
            try {
                val json = api.profile.fetchProfileByDisplayName(
                    displayName = nameToCheck,
                    useCacheFeatureFlag = false
                )
                val searchResult = format.decodeFromString(Profiles.serializer(), json)

                // A match is the first returned profile whose name equals the typed name ignoring
                // case.
                val existingProfile = searchResult.profiles
                    ?.map { it.toPublisherProfile() }
                    ?.firstOrNull {
                        it.displayName.equals(nameToCheck, ignoreCase = true)
                    }

                // A match with this profile's own id is not a duplicate; in create mode profileId
                // is null, so any match counts as one.
                val isDuplicate = existingProfile != null &&
                        existingProfile.id != profileId

                withContext(Dispatchers.Main) {
                    if (isDuplicate) {
                        displayNameError = com.cyrorio.liketoknowit.R.string.ltk_shop_name_taken
                        isSaving = false
                    } else {
                        performSave(context)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "checkDisplayName failed")
                withContext(Dispatchers.Main) {
                    isSaving = false
                    saveResult = SaveResult.Error(
                        com.cyrorio.liketoknowit.R.string.update_failed_please_try_again_later
                    )
                }
            }
        }
    }


    internal fun performSave(context: Context) {
        // When a profile is loaded, the edited text is written onto that same object; in create
        // mode a fresh PublisherProfile is used.
        val profileToSave = profile ?: PublisherProfile()
        profileToSave.apply {
            // Spaces become underscores, the same form profileUrlPreview shows.
            displayName = this@EditProfileScreenVM.displayName.trim().replace(' ', '_')
            aboutYou = this@EditProfileScreenVM.aboutYou
        }

        if (isCreating) {
            createProfile(profileToSave, context)
        } else {
            updateProfile(profileToSave, context)
        }
    }

    private fun updateProfile(currentProfile: PublisherProfile, context: Context) {
        // A JPEG MIME type is only requested for an image that has a pending local file; null
        // tells the request that image is not changing.
        val bgMimeType =
            if (backgroundLocalPath.isNullOrEmpty()) null else "image/jpeg"
        val avatarMimeType =
            if (avatarLocalPath.isNullOrEmpty()) null else "image/jpeg"

        // Nothing but contributors changed
        if (bgMimeType == null && avatarMimeType == null &&
            originalProfile?.aboutYou == currentProfile.aboutYou &&
            originalProfile?.displayName == currentProfile.displayName
        ) {
            // This path reports Success without refetching, updating PublisherFlowConfig or
            // emitting ProfileEditSignals.
            CoroutineScope.ioScope.launch {
                processContributors {
                    withContext(Dispatchers.Main) {
                        saveResult = SaveResult.Success
                        isSaving = false
                    }
                }
            }
            return
        }

        // Without an id there is nothing to update, and the method returns with isSaving still
        // true.
        val id = profileId ?: return
        CoroutineScope.ioScope.launch {
            currentProfile.bgMimeType = bgMimeType
            currentProfile.avatarMimeType = avatarMimeType
            val observable = publisherFlowRepository.updateProfileInfo(
                id,
                ApiRequestUpdateProfileInfo(bgMimeType, avatarMimeType, currentProfile.aboutYou, currentProfile.displayName),
                CoroutineScope.ioScope
            )
            // Suspends until the LiveData's first emission; a null LiveData, a null response or a
            // response without a profile all end up as updated == null.
            val updated = observable?.let { liveData ->
                suspendCancellableCoroutine<PublisherProfile?> { continuation ->
                    val observer = object : Observer<ApiResponse<ApiResponsePublisherProfile?>?> {
                        override fun onChanged(value: ApiResponse<ApiResponsePublisherProfile?>?) {
                            // Detaching before resuming keeps the observer from firing again on
                            // later emissions.
                            liveData.removeObserver(this)
                            // The isActive check stops a resume after the coroutine has already
                            // been cancelled.
                            if (continuation.isActive) {
                                continuation.resume(value?.data?.profile)
                            }
                        }
                    }
                    // On cancellation the observer is removed so the LiveData does not keep it
                    // alive.
                    continuation.invokeOnCancellation { liveData.removeObserver(observer) }
                    // Attaching is posted to the main thread because observeForever requires it.
                    CoroutineScope.ioScope.launch(Dispatchers.Main) {
                        liveData.observeForever(observer)
                    }
                }
            }
            if (updated == null) {
                withContext(Dispatchers.Main) {
                    isSaving = false
                    saveResult = SaveResult.Error(
                        com.cyrorio.liketoknowit.R.string.update_failed_please_try_again_later
                    )
                }
                return@launch
            }
            // Order matters: images are uploaded to the URLs in the server's response, then
            // contributors are processed, and only then is the profile refetched.
            uploadImages(context, updated) {
                processContributors {
                    finalizeSaveSuccess(id)
                }
            }
        }
    }

    /**
     * Shared final step for create and update; id is the profile that was just saved.
     */
    internal suspend fun finalizeSaveSuccess(id: String) {
        // Refetches so the screen shows server-side values such as new image URLs, and stores the
        // result in the general memory cache.
        val refreshedProfile = try {
            val json = api.profile.fetchProfileById(id = id, useCacheFeatureFlag = false)
            val delta = format.decodeFromString(SingleProfileDelta.serializer(), json)
            MemoryCache.generalMemoryCache.addProfile(delta.profile, addToProfileGroup = false)
            delta.profile.toPublisherProfile()
        } catch (e: Exception) {
            Timber.e(e, "finalizeSaveSuccess refetch failed; using request-side profile")
            // If the refetch fails, the in-memory profile is used instead, or an empty one if none
            // is set.
            profile ?: PublisherProfile()
        }

        withContext(Dispatchers.Main) {
            profile = refreshedProfile
            // Resetting the baseline and clearing the local image paths brings the text and image
            // parts of isDirty back to false against the saved values.
            originalProfile = PublisherProfile().apply { copy(refreshedProfile) }
            displayName = refreshedProfile.displayName ?: ""
            aboutYou = refreshedProfile.aboutYou ?: ""
            avatarUrl = refreshedProfile.avatarUrl
            backgroundUrl = refreshedProfile.bgImageUrl
            avatarLocalUri = null
            avatarLocalPath = null
            backgroundLocalUri = null
            backgroundLocalPath = null
        }

        // Config is updated and the signal emitted before Success is published, so other screens
        // already see the change when this screen reacts.
        updateCurrentProfileIfNeeded(refreshedProfile)

        ProfileEditSignals.emit(refreshedProfile)

        withContext(Dispatchers.Main) {
            // Success and isSaving are set last, after every other step above has finished.
            saveResult = SaveResult.Success
            isSaving = false
        }
    }

    private fun createProfile(currentProfile: PublisherProfile, context: Context) {
        // The account id comes from the signed-in user, and the id is cleared so the server
        // assigns one.
        currentProfile.rsAccountId = User.currentUser?.influencerData?.accountId
        currentProfile.id = null
        val bgMimeType =
            if (backgroundLocalPath.isNullOrEmpty()) null else "image/jpeg"
        currentProfile.bgMimeType = bgMimeType
        // Avatar MIME type is always set on create, while the background type is only set when a
        // local background file is pending.
        currentProfile.avatarMimeType = "image/jpeg"

        val observable = publisherFlowRepository.createProfile(currentProfile, CoroutineScope.ioScope)
        // No LiveData means no request went out, so the error is shown at once, on the caller's
        // thread.
        if (observable == null) {
            isSaving = false
            saveResult = SaveResult.Error(
                com.cyrorio.liketoknowit.R.string.update_failed_please_try_again_later
            )
            return
        }

        CoroutineScope.ioScope.launch {
            val created = suspendCancellableCoroutine<PublisherProfile?> { continuation ->
                val observer = object : Observer<ApiResponse<ApiResponsePublisherProfile?>?> {
                    override fun onChanged(value: ApiResponse<ApiResponsePublisherProfile?>?) {
                        observable.removeObserver(this)
                        if (continuation.isActive) {
                            continuation.resume(value?.data?.profile)
                        }
                    }
                }
                continuation.invokeOnCancellation { observable.removeObserver(observer) }
                CoroutineScope.ioScope.launch(Dispatchers.Main) {
                    observable.observeForever(observer)
                }
            }
            val createdId = created?.id
            // A create is only treated as successful when the response holds a profile with an id,
            // since every later step needs that id.
            if (created == null || createdId == null) {
                withContext(Dispatchers.Main) {
                    isSaving = false
                    saveResult = SaveResult.Error(
                        com.cyrorio.liketoknowit.R.string.update_failed_please_try_again_later
                    )
                }
                return@launch
            }
            uploadImages(context, created) {
                // Contributors are linked to createdId directly, because processContributors would
                // use profileId, which is null in create mode.
                processContributorsInternal(contributors.toList(), createdId) {
                    finalizeSaveSuccess(createdId)
                }
            }
        }
    }

    // endregion

    internal fun updateCurrentProfileIfNeeded(updatedProfile: PublisherProfile) {
        // Update PublisherFlowConfig when no profile context is set or it is the
        // updated profile, so the profile menu reflects the changes.
        val currentProfileId = PublisherFlowConfig.currentProfileId
        // Ids are compared ignoring case; with no current profile set, the saved profile becomes
        // the current one.
        if (currentProfileId.isNullOrEmpty() || currentProfileId.equals(updatedProfile.id, ignoreCase = true)) {
            PublisherFlowConfig.setProfileInfo(
                rsAccountId = updatedProfile.rsAccountId,
                profileId = updatedProfile.id,
                profileDisplayName = updatedProfile.displayName,
                profileAvatarUrl = updatedProfile.avatarUrl,
                profileBgImageUrl = updatedProfile.bgImageUrl,
                profileAboutYouText = updatedProfile.aboutYou
            )
        }
    }

    /**
     * Processes changed contributors against this screen's profileId; in create mode that id is
     * null, so only onDone runs.
     */
    internal suspend fun processContributors(onDone: suspend () -> Unit) {
        processContributorsInternal(
            items = contributors.toList(),
            targetProfileId = profileId,
            onDone = onDone,
        )
    }

    internal suspend fun processContributorsInternal(
        items: List<ContributorItem>,
        targetProfileId: String?,
        onDone: suspend () -> Unit
    ) {
        // Without a target id nothing can be linked, so the callback runs directly.
        if (targetProfileId.isNullOrEmpty()) {
            onDone()
            return
        }
        // Only rows whose selection changed are sent; e.g. of three rows where one was selected
        // and one unselected, two calls go out.
        val changed = items.filter { it.isSelected != it.wasSelected }
        if (changed.isEmpty()) {
            onDone()
            return
        }

        // Requests run one after another; a failing one is logged and the loop continues, so
        // onDone runs even after partial failure.
        for (contributor in changed) {
            try {
                if (contributor.isSelected) {
                    // Selected rows are linked and deselected rows unlinked; a null user id is
                    // sent as an empty string.
                    val json = api.profile.linkProfile(
                        profileId = targetProfileId,
                        userId = contributor.user.id.orEmpty(),
                        useCacheFeatureFlag = false
                    )
                    // The parsed body is discarded; decoding only makes an unreadable response
                    // throw and be logged.
                    format.decodeFromString(LinkUnlinkResponseBody.serializer(), json)
                } else {
                    val json = api.profile.unlinkProfile(
                        profileId = targetProfileId,
                        userId = contributor.user.id.orEmpty()
                    )
                    format.decodeFromString(LinkUnlinkResponseBody.serializer(), json)
                }
            } catch (e: Exception) {
                Timber.e(e, "processContributor ${contributor.user.email} failed")
            }
        }
        onDone()
    }

    internal suspend fun uploadImages(
        context: Context,
        apiProfile: PublisherProfile,
        onDone: suspend () -> Unit
    ) {
        // Background is uploaded first, then the avatar, one after another, and onDone runs after
        // both.
        uploadSingleImage(context, apiProfile.bgUploadUrl, backgroundLocalPath) {
            uploadSingleImage(context, apiProfile.avatarUploadUrl, avatarLocalPath) {
                onDone()
            }
        }
    }

    private suspend fun uploadSingleImage(
        context: Context,
        uploadUrl: String?,
        localPath: String?,
        onDone: suspend () -> Unit
    ) {
        // An image is skipped when the server gave no upload URL or there is no pending local
        // file.
        if (uploadUrl.isNullOrEmpty() || localPath.isNullOrEmpty()) {
            onDone()
            return
        }

        val uri = Uri.parse(localPath)
        // The same elapsed-realtime value identifies the upload and later picks which temp files
        // cleanupTempFiles removes.
        val timestamp = SystemClock.elapsedRealtimeNanos()

        val observable = publisherFlowRepository.uploadMedia(
            timestamp = timestamp,
            imageTimestamp = timestamp,
            dest = uploadUrl,
            localUri = uri,
            postId = ""
        )
        suspendCancellableCoroutine<Unit> { continuation ->
            if (observable == null) {
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
                return@suspendCancellableCoroutine
            }

            val observer = object : Observer<Any?> {
                override fun onChanged(value: Any?) {
                    // The first emission of any value ends the wait; its content is not inspected,
                    // so a failed upload still continues the chain.
                    observable.removeObserver(this)
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                }
            }
            continuation.invokeOnCancellation {
                observable.removeObserver(observer)
            }

            CoroutineScope.ioScope.launch(Dispatchers.Main) {
                observable.observeForever(observer)
            }
        }
        // Temp files are removed after the upload settles, whatever its outcome, and before the
        // next step runs.
        cleanupTempFiles(context, timestamp)
        onDone()
    }

    private fun cleanupTempFiles(context: Context, timestamp: Long) {
        val filesDir = context.filesDir ?: return
        filesDir.listFiles()?.forEach { file ->
            if (file.name.startsWith("PUBLISHER_MEDIA_FILE_NEED_TO_DELETE" + timestamp)) {
                file.delete()
            }
        }
    }

    /**
     * Returns true when back was consumed by showing the discard dialog, and false when navigation
     * may proceed.
     */
    fun handleBack(): Boolean {
        if (isDirty) {
            showDiscardDialog = true
            return true
        }
        return false
    }

    /**
     * Only hides the dialog; the edited fields are left as they are.
     */
    fun confirmDiscard() {
        showDiscardDialog = false
    }

    /**
     * Waits once for the create response in [createProfileLiveData], then links the contributors,
     * uploads the images and finishes the save. Runs on the main thread, where the observer is
     * attached.
     */
    internal suspend fun createProfileBody(
        createProfileLiveData: MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile>>,
        context: Context
    ) {
        ObserveProfileCreation(this, context, createProfileLiveData)()
    }
}
