/*
 * Saves a publisher profile, either by creating it or by updating it on the server, and then links
 * or unlinks contributors, uploads the background and avatar images, and finally hands the outcome
 * to a leave delegate or to onSaveFailed. saveProfile and createProfile set the mode and call
 * processProfile. processProfile blocks repeat calls, stores the inputs through setup, and chains
 * each step through a runWhenDone callback, so the steps run strictly in order. The steps share
 * apiProfile and wasProfileCreatedOrUpdated, and they observe LiveData with owner. For that reason
 * setup must run before any step.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import com.cyrorio.liketoknowit.account.User
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.SystemClock

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.events.ProfileEditSignals
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.LeaveDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.managecontributors.ManageContributorsViewHolder
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.CoroutineScope
import common.api.Api
import common.format

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.LinkUnlinkResponseBody
import models.SingleProfileDelta
import models.UpdateProfileRequestBody

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class EditProfileViewModel(application: Application) : RsViewModel<DraftDataModel>(application), KoinComponent {
    val api: Api by inject()
    private val publisherFlowRepository by inject<PublisherFlowRepository>()
    /**
     * Set to true only after a successful create or update. It is passed to the leave delegate and
     * decides whether processProfile runs the follow-up steps.
     */
    internal var wasProfileCreatedOrUpdated = false
    /**
     * The caller's edited profile. Its fields are sent in the create and update requests.
     */
    internal var profile = PublisherProfile()
    /**
     * Holds the server-side profile. setup seeds it with the original profile, and a successful
     * create or update replaces it. Its id and upload URLs drive the contributor and image steps.
     */
    internal var apiProfile = PublisherProfile()
    private var contributors: List<ManageContributorsViewHolder.Item> = listOf()
    /**
     * Assigned in setup. Every observe call in this class uses it, so any step that runs before
     * setup would throw.
     */
    private lateinit var owner: LifecycleOwner
    /**
     * A location whose string is empty skips its upload, and for the background it also leaves the
     * mime type null.
     */
    private var bgImageLocation = Uri.parse("")
    private var avatarImageLocation = Uri.parse("")
    private var isCreating: Boolean = false
    /**
     * True from the start of processProfile until leave or leaveFailed runs. While it is true,
     * further save requests are ignored.
     */
    var isProcessingProfile: Boolean = false
    /**
     * Set only in updateProfileInfo's no-change branch, so that processProfile still runs the
     * contributor step when no profile field changed.
     */
    private var isContributorsListChanged = false
    /**
     * Set when the contributor countdown finishes with some changes unconfirmed. It is reported to
     * the leave delegate.
     */
    private var hadIssuesSavingContributors = false
    private var leaveDelegate: LeaveDelegate? = null
    /**
     * Called only when the update request fails, in place of the leave delegate.
     */
    var onSaveFailed: (() -> Unit)? = null

    /**
     * Entry point for editing an existing profile. It takes the update path in processProfile.
     */
    fun saveProfile(
        originalProfile: PublisherProfile,
        profile: PublisherProfile,
        contributors: List<ManageContributorsViewHolder.Item>,
        avatarUrl: String,
        bgUrl: String,
        lifeCycleDelegate: LifeCycleDelegate,
        leaveDelegate: LeaveDelegate
    ) {
        isCreating = false
        this.leaveDelegate = leaveDelegate
        processProfile(originalProfile, profile, contributors, avatarUrl, bgUrl, lifeCycleDelegate)
    }

    // Creates the profile on the server and keeps the returned profile as apiProfile
    private fun createProfile(runWhenDone: () -> Unit) {
        val accountId = User.currentUser?.influencerData?.accountId
        profile.rsAccountId = accountId
        // The id is cleared before sending. rsAccountId comes from the signed-in user and is null
        // when there is none.
        profile.id = null
        // The avatar mime type is always sent, but the background mime type is sent only when a
        // background location was given.
        profile.bgMimeType = if (bgImageLocation.toString().isNotEmpty()) "image/jpeg" else null
        profile.avatarMimeType = "image/jpeg"
        // A null result skips the observer. runWhenDone then runs with the flag still false, so
        // processProfile leaves without touching contributors or images.
        val data = publisherFlowRepository.createProfile(profile, owner.lifecycleScope)
        if (data != null) {
            // runWhenDone runs on every emission, including null or failed responses. In those
            // cases apiProfile and the flag stay unchanged.
            data.observe(owner) { response ->
                if (response != null) {
                    if (response.isSuccessful && response.data != null) {
                        // A missing profile in a successful response falls back to a default
                        // PublisherProfile.
                        apiProfile = response.data?.profile ?: PublisherProfile()
                        wasProfileCreatedOrUpdated = true
                    }
                }
                runWhenDone()
            }
        } else {
            runWhenDone()
        }
    }

    /**
     * Entry point for a new profile. It takes the create path in processProfile.
     */
    fun createProfile(
        originalProfile: PublisherProfile,
        profile: PublisherProfile,
        contributors: List<ManageContributorsViewHolder.Item>,
        avatarUrl: String,
        bgUrl: String,
        lifeCycleDelegate: LifeCycleDelegate,
        leaveDelegate: LeaveDelegate
    ) {
        isCreating = true
        this.leaveDelegate = leaveDelegate
        processProfile(originalProfile, profile, contributors, avatarUrl, bgUrl, lifeCycleDelegate)
    }

    private fun setup(
        originalProfile: PublisherProfile,
        profile: PublisherProfile,
        contributors: List<ManageContributorsViewHolder.Item>,
        avatarUrl: String,
        bgUrl: String,
        lifeCycleDelegate: LifeCycleDelegate
    ) {
        // Uses the view-based owner when the fragment has a view, and otherwise the fragment-level
        // owner. LiveData observers stop when the chosen owner is destroyed.
        owner = if (lifeCycleDelegate.lifeCycleFragment.view != null) {
            lifeCycleDelegate.viewOrLifeCycleOwner
        } else {
            lifeCycleDelegate.lifeCycleOwner
        }
        // Starting apiProfile as the original lets updateProfileInfo compare text fields against
        // it and use its id.
        this.apiProfile = originalProfile
        this.profile = profile
        this.contributors = contributors
        this.bgImageLocation = Uri.parse(bgUrl)
        this.avatarImageLocation = Uri.parse(avatarUrl)
    }

    private fun processProfile(
        originalProfile: PublisherProfile,
        profile: PublisherProfile,
        contributors: List<ManageContributorsViewHolder.Item>,
        avatarUrl: String,
        bgUrl: String,
        lifeCycleDelegate: LifeCycleDelegate
    ) {
        // Ignore repeated save requests while one is still in progress
        if (isProcessingProfile) return
        // Flag set back to false in leave() and leaveFailed()
        isProcessingProfile = true
        // Captured up front for later temp-file cleanup. It may be null, in which case cleanup
        // does nothing.
        val context = lifeCycleDelegate.lifeCycleFragment.context
        setup(originalProfile, profile, contributors, avatarUrl, bgUrl, lifeCycleDelegate)
        if (isCreating) {
            createProfile {
                if (wasProfileCreatedOrUpdated) {
                    // Clearing the id first makes setCurrentProfile's check pass, so the newly
                    // created profile is always stored as current.
                    PublisherFlowConfig.currentProfileId = ""
                    setCurrentProfile()
                    processContributors {
                        // postId is empty here. It passes through to the upload calls and to the
                        // progress entity.
                        uploadImages(context, "") {
                            leave()
                        }
                    }
                } else {
                    leave()
                }
            }
        } else {
            updateProfileInfo { isSuccessful ->
                if (!isSuccessful) {
                    // A failed update goes to onSaveFailed, not to the leave delegate.
                    leaveFailed()
                } else {
                    // Skip the follow-up calls when neither the profile nor the contributors changed
                    if (wasProfileCreatedOrUpdated || isContributorsListChanged) {
                        if (wasProfileCreatedOrUpdated) setCurrentProfile()
                        // Once we know we have a profileId we can process contributors
                        processContributors {
                            uploadImages(context, "") {
                                leave()
                            }
                        }
                    } else {
                        leave()
                    }
                }
            }
        }
    }

    private fun setCurrentProfile() {
        // The ids are compared without regard to case, so a current id of "AbC" matches an
        // apiProfile id of "abc". The signal below is emitted whether or not the info was stored.
        if (PublisherFlowConfig.currentProfileId.isNullOrEmpty() || PublisherFlowConfig.currentProfileId.equals(apiProfile.id, true)) {
            // Only store the profile info if it belongs to the current profile
            PublisherFlowConfig.setProfileInfo(apiProfile.rsAccountId, apiProfile.id, apiProfile.displayName, apiProfile.avatarUrl, apiProfile.bgImageUrl, apiProfile.aboutYou)
        }
        ProfileEditSignals.emit(apiProfile)
    }

    /**
     * Clearing the flag allows a later save to proceed.
     */
    private fun leave() {
        isProcessingProfile = false
        leaveDelegate?.leave(wasCanceled = false, wasCreatedOrUpdated = wasProfileCreatedOrUpdated, hadContributorIssue = hadIssuesSavingContributors)
    }

    private fun leaveFailed() {
        isProcessingProfile = false
        onSaveFailed?.invoke()
    }

    /**
     * Links or unlinks each contributor whose selection changed. A countdown starts at the list
     * size and drops once per confirmed or unchanged item. For example, with three items of which
     * one is toggled, the two unchanged items count down at once, and the third counts down only
     * if the server returns a profileUser. If it does not, the countdown's 5000 timeout fires and
     * hadIssuesSavingContributors becomes true.
     */
    private fun processContributors(runWhenDone: () -> Unit) {
        var numberNotSaved = 0
        val profileId = apiProfile.id
        // Without a profile id, no calls are made and hadIssuesSavingContributors keeps its
        // previous value.
        if (!profileId.isNullOrEmpty()) {
            numberNotSaved = contributors.size
            val countDown = CountDownToRunWithTimeout(numberNotSaved, 5000) {
                hadIssuesSavingContributors = numberNotSaved > 0
                runWhenDone()
            }
            contributors.forEach { item ->
                if (item.isSelected != item.wasSelected) {
                    CoroutineScope.ioScope.launch {
                        try {
                            // Selected items are linked and deselected items are unlinked. A null
                            // user id is sent as an empty string.
                            val result = if (item.isSelected) {
                                api.profile.linkProfile(profileId, item.user.id ?: "", useCacheFeatureFlag = false)
                            } else {
                                api.profile.unlinkProfile(profileId, item.user.id ?: "")
                            }
                            val response = format.decodeFromString(LinkUnlinkResponseBody.serializer(), result)
                            // A response without profileUser counts as not saved, so completion
                            // then depends on the timeout.
                            if (response.profileUser != null) {
                                numberNotSaved -= 1
                                countDown.decrement()
                            }
                        } catch (ex: Exception) {
                            // Errors are only logged and do not decrement the countdown.
                            Timber.d("processContributors -> ${ex.message}")
                        }
                    }
                } else {
                    numberNotSaved -= 1
                    countDown.decrement()
                }
            }
        } else {
            runWhenDone()
        }
    }

    /**
     * The background is uploaded first, and the avatar upload starts only after the background
     * step calls back. Both read their URLs from apiProfile as returned by the server.
     */
    private fun uploadImages(context: Context?, postId: String, runWhenDone: () -> Unit) {
        Timber.d("upload: uploadHeroImageUpdateLtk(), calling uploadHeroImage")
        uploadImage(
            context,
            apiProfile.bgUploadUrl,
            this@EditProfileViewModel.bgImageLocation,
            postId
        ) {
            uploadImage(
                context,
                apiProfile.avatarUploadUrl,
                this@EditProfileViewModel.avatarImageLocation,
                postId
            ) {
                runWhenDone()
            }
        }
    }

    private fun uploadImage(context: Context?, uploadUrl: String?, imageLocation: Uri, postId: String, doNext: () -> Unit) {
        // The elapsed-time stamp serves as the upload id, which lets the completion listener match
        // this specific upload.
        val timestamp = SystemClock.elapsedRealtimeNanos()
        Timber.d("upload: uploadHeroImage()")
        // Uploading needs both a server upload URL and a non-empty local location. Otherwise the
        // step is skipped and doNext runs.
        if (!uploadUrl.isNullOrEmpty() && imageLocation.toString().isNotEmpty()) {
            // The listener is registered before the upload starts.
            listenForCompletion(context, postId, timestamp)
            val data = publisherFlowRepository.uploadMedia(timestamp, timestamp, uploadUrl, imageLocation, postId)
            // doNext runs on each emission of the returned data, and runs immediately if the
            // repository returns null.
            data?.observe(owner) {
                Timber.d("upload: uploadHeroImage(), calling finishedUploading...() from viewModel.uploadHeroImage observer")
                doNext()
            } ?: run {
                doNext()
            }
        } else {
            doNext()
        }
    }
    private fun listenForCompletion(context: Context?, postId: String, timestamp: Long) {
        // Observes the shared uploadFinished stream. It reacts only to entities whose upload id
        // timestamp equals this upload's timestamp.
        UploadFileRequestBodyViewModel.uploadFinished.observe(owner) { entity ->
            if (entity?.uploadId != null && timestamp == entity.uploadId.timestamp) {
                Timber.d("upload: uploadHeroImage(), calling finishedUploading...($timestamp) from viewModel.uploadFinished")
                removeTempFiles(context, timestamp)
                // Posts a completion entity with empty URIs and a zeroed upload id that carries
                // only postId.
                UploadFileRequestBodyViewModel.progressComplete.postValue(UploadEntity(Uri.EMPTY, Uri.EMPTY, UploadId("", 0, 0), postId))
            }
        }
    }

    private fun removeTempFiles(context: Context?, timestamp: Long) {
        context?.filesDir?.listFiles()?.forEach { file ->
            if (file.name.startsWith("PUBLISHER_MEDIA_FILE_NEED_TO_DELETE$timestamp")) {
                file.delete()
            }
        }
    }

    private fun updateProfileInfo(runWhenDone: (isSuccessful: Boolean) -> Unit) {
        val bgMimeType = if (bgImageLocation.toString().isNotEmpty()) "image/jpeg" else null
        val avatarMimeType = if (avatarImageLocation.toString().isNotEmpty()) "image/jpeg" else null
        // When there is no new image and the name and about text are unchanged, no request is sent
        // and the step reports success.
        if (bgMimeType == null && avatarMimeType == null && apiProfile.aboutYou == profile.aboutYou && apiProfile.displayName == profile.displayName) {
            isContributorsListChanged = true
            runWhenDone(true)
        } else {
            val profileId = apiProfile.id
            if (profileId != null) {
                CoroutineScope.ioScope.launch {
                    try {
                        val body = UpdateProfileRequestBody(
                            bgMimeType = bgMimeType,
                            avatarMimeType = avatarMimeType,
                            aboutYou = profile.aboutYou,
                            displayName = profile.displayName,
                        )
                        // The bypass of cached data is disabled for this update so the response
                        // reflects the server state.
                        val result = api.profile.updateProfile(profileId, body, useCacheFeatureFlag = false)
                        val response = format.decodeFromString(SingleProfileDelta.serializer(), result)
                        // Replacing apiProfile gives the later steps the server's id and upload
                        // URLs.
                        apiProfile = response.profile.toPublisherProfile()
                        wasProfileCreatedOrUpdated = true
                        // The callback is switched to the main thread because the steps that
                        // follow call LiveData observe, which requires the main thread.
                        withContext(Dispatchers.Main) {
                            runWhenDone(true)
                        }
                    } catch (ex: Exception) {
                        // Any failure, whether in the request or in decoding, reports false, and
                        // processProfile then calls leaveFailed.
                        Timber.e(ex, "updateProfileInfo failed")
                        withContext(Dispatchers.Main) {
                            runWhenDone(false)
                        }
                    }
                }
            }
        }
    }
}
