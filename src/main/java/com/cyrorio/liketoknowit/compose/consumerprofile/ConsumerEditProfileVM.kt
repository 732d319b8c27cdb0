package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import api.brands.Brands
import api.consumer.ConsumerProfileApi
import api.consumer.ConsumerProfileAvailabilityResult
import api.consumer.ConsumerProfileUpdateResult
import api.consumer.SmsCheckResult
import api.consumer.SmsSendResult

import applicationstorage.ApplicationStorage

import coil.Coil
import coil.memory.MemoryCache

import com.fullstory.FS
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

import common.CoroutineScope
import common.getFormat

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import models.UpdateEmailResponse
import models.brands.request.UserIdsRequest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Edit profile screen: username, name, phone and avatar via [ConsumerProfileApi].
 */
class ConsumerEditProfileVM(
    private val consumerProfileApi: ConsumerProfileApi = ConsumerProfileApi(),
    private val decodeAvatarBitmap: suspend (Context, Uri) -> Bitmap? = ::defaultDecodeAvatarBitmap,
    private val getUserInfoFetch: suspend () -> String = { fetchUserInfo() },
    private val updatePhoneNumberPatch: suspend (String) -> Unit = { phone ->
        updatePhoneNumber(phone)
    },
    isPhoneSmsVerificationBypassed: (() -> Boolean)? = null,
    isDebugBuild: (() -> Boolean)? = null,
    readDebugPhoneOverride: (() -> String?)? = null,
    writeDebugPhoneOverride: ((String) -> Unit)? = null,
    private val enableResendCooldownTimer: Boolean = true,
) : KoinComponent {
    private val applicationStorage: ApplicationStorage by inject()

    companion object {
        // Client-side status code for results that carry no HTTP status (e.g. the phone PATCH threw).
        private const val PATCH_EXCEPTION_STATUS_CODE = -1
        private const val RESEND_COOLDOWN_SECS = 60
    }

    private var cooldownJob: Job? = null

    /**
     * Debug-config toggle that skips real SMS verification; `false` when it cannot be read.
     * Tests pass an explicit lambda to bypass the DI lookup.
     */
    private val phoneSmsVerificationBypassed: () -> Boolean = isPhoneSmsVerificationBypassed ?: {
        // Reading the debug config may throw; any failure counts as no bypass, so the real SMS
        // path is used.
        runCatching { applicationStorage.debugConfig.bypassPhoneSmsVerification() }
            .getOrDefault(false)
    }

    /**
     * Whether this is a debug build; `false` when it cannot be read.
     * Tests pass an explicit lambda to bypass the DI lookup.
     */
    private val isDebugBuildResolved: () -> Boolean = isDebugBuild ?: {
        runCatching { applicationStorage.isDebug() }.getOrDefault(false)
    }

    private val readDebugPhoneOverrideResolved: () -> String? = readDebugPhoneOverride ?: {
        runCatching { applicationStorage.debugConfig.getDebugPhoneOverride() }.getOrNull()
    }

    // Unlike the reads, a write failure is not caught here; the caller wraps it in runCatching.
    private val writeDebugPhoneOverrideResolved: (String) -> Unit = writeDebugPhoneOverride ?: { value ->
        applicationStorage.debugConfig.setDebugPhoneOverride(value)
    }

    val step = mutableStateOf(ConsumerEditProfileStep.Hub)

    /** True while the initial profile snapshot from [load] is still in-flight. */
    val loading = mutableStateOf(false)
    /** One-time gate for the first reveal animation on the current Edit Profile session. */
    val isInitialConsumerEditProfileRevealComplete = mutableStateOf(false)
    val saveInProgress = mutableStateOf(false)

    /** True while the avatar image is being uploaded via the media service. */
    val avatarUploadInProgress = mutableStateOf(false)

    /** Consumer `userId`, used when saving the name. */
    val userId = mutableStateOf<String?>(null)

    /** Preview URL for the avatar row; refreshed after a successful avatar upload. */
    val avatarUrl = mutableStateOf<String?>(null)

    val pendingAvatarUri = mutableStateOf<Uri?>(null)
    val pendingAvatarBitmap = mutableStateOf<Bitmap?>(null)

    val usernameDraft = mutableStateOf("")
    val fullNameDraft = mutableStateOf("")

    /** US-style digits only (no +1). */
    val phoneNationalDraft = mutableStateOf("")
    val verificationCodeDraft = mutableStateOf("")

    val verifyInProgress = mutableStateOf(false)

    /** True while a send-code request is in flight. */
    val sendCodeInProgress = mutableStateOf(false)
    val phoneErrorMessage = mutableStateOf<String?>(null)
    val verifyErrorMessage = mutableStateOf<String?>(null)
    val usernameErrorMessage = mutableStateOf<String?>(null)

    /** Set when the username input was rejected as invalid. */
    val usernameRejectedInvalidInput = mutableStateOf(false)

    /** Resend cooldown countdown (60s -> 0). */
    val resendCooldownSeconds = mutableIntStateOf(0)

    /**
     * E.164 phone currently being verified (e.g. `+12125550199`). Set by [sendPhoneVerificationCode]
     * and used as the phone number for [ConsumerProfileApi.checkVerificationCode] and (on success)
     * [updatePhoneNumberPatch].
     */
    var phoneBeingVerified = ""

    /**
     * Last-saved username. Saving a value equal to it is treated as success without
     * calling the availability check or the update endpoint.
     */
    var loadedUsername = ""

    /** Last-saved full name. */
    var loadedFullName = ""

    /** Latch priming-frame reveal gate for this mount. */
    fun markInitialConsumerEditProfileRevealComplete() {
        isInitialConsumerEditProfileRevealComplete.value = true
    }

    /**
     * True when the reveal gate should complete: either it was already marked complete, or
     * [loading] has gone false.
     */
    fun isInitialConsumerEditProfileRevealContentReady(): Boolean {
        // Once the gate is latched it stays ready, even if loading turns true again.
        if (isInitialConsumerEditProfileRevealComplete.value) return true
        return !loading.value
    }

    // Clears the username error state so reopening the editor does not show a stale rejection.
    fun exitUsernameEditor() {
        usernameErrorMessage.value = null
        usernameRejectedInvalidInput.value = false
        step.value = ConsumerEditProfileStep.Hub
    }

    /**
     * Load-on-entry. Username, name and avatar seed locally from the consumer tab shell;
     * the rest is loaded in the background.
     */
    fun load() {
        // Without a signed-in user with a non-blank id, load does nothing and loading stays false.
        val uid = User.currentUser?.userId?.takeIf { it.isNotBlank() } ?: return
        userId.value = uid
        loading.value = true
        // Seed editable rows from the in-memory shell: displayed username/name match what the user
        // last saw on the consumer tab.
        val shell = (TabScreen.ConsumerProfile.state.value as? ConsumerProfileTabVM)?.shellState?.value
        // Blank shell values are skipped so they do not overwrite drafts already typed.
        shell?.displayNameOverride?.takeIf { it.isNotBlank() }?.let {
            usernameDraft.value = it
            usernameRejectedInvalidInput.value = false
        }
        shell?.profileHandleTitle?.takeIf { it.isNotBlank() }?.let { fullNameDraft.value = it }
        shell?.avatarUrlOverride?.takeIf { it.isNotBlank() }?.let { avatarUrl.value = it }
        CoroutineScope.ioScope.launch {
            val phoneDigits = fetchPersistedUsNationalPhone()
            CoroutineScope.mainScope.launch {
                // Commit the loaded baselines only now, after the background fetch, so a save that
                // compares against loadedUsername sees the seeded shell value and never an empty
                // string from before load.
                loadedUsername = usernameDraft.value
                loadedFullName = fullNameDraft.value
                phoneDigits?.let { phoneNationalDraft.value = it }
                loading.value = false
            }
        }
    }

    /**
     * Returns the persisted US-national digits (no `+1`) from the user info. When there are none,
     * debug builds fall back to the debug phone override. Returns `null` when neither yields digits.
     */
    suspend fun fetchPersistedUsNationalPhone(): String? {
        // A blank response means no stored phone and is not a parse failure; parse and fetch
        // errors become a failed Result.
        val fetched: Result<String?> = try {
            val raw = getUserInfoFetch()
            Result.success(
                if (raw.isBlank()) {
                    null
                } else {
                    val parsed = getFormat().decodeFromString(UpdateEmailResponse.serializer(), raw)
                    stripToUsNationalDigits(parsed.user?.phoneNumber)
                }
            )
        } catch (err: CancellationException) {
            // Cancellation is rethrown so a cancelled load is not mistaken for a failed fetch.
            throw err
        } catch (err: Throwable) {
            Result.failure(err)
        }
        val serverDigits = fetched.onFailure { err ->
            // Still fall through to the debug override below.
            Timber.w(err, "ConsumerEditProfileVM fetchPersistedUsNationalPhone")
        }.getOrNull()
        // Server digits take precedence; the debug override is only consulted when the server
        // gives none.
        if (!serverDigits.isNullOrBlank()) return serverDigits
        if (isDebugBuildResolved()) {
            val overrideRaw = readDebugPhoneOverrideResolved()?.takeIf { it.isNotBlank() }
            if (overrideRaw != null) {
                val local = stripToUsNationalDigits(overrideRaw)
                if (local.isNotBlank()) return local
            }
        }
        return null
    }

    // Keeps only the digits and drops a leading country code `1` from 11-digit numbers.
    fun stripToUsNationalDigits(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        val digits = raw.filter { it.isDigit() }
        // E.164 with country code: 11 digits starting with `1`
        return if (digits.length == 11 && digits.startsWith("1")) digits.drop(1) else digits
    }

    fun onAvatarPicked(context: Context, uri: Uri) {
        pendingAvatarUri.value = uri
        // Clear any bitmap from an earlier pick so the crop step does not show a stale image while
        // decoding.
        pendingAvatarBitmap.value = null
        step.value = ConsumerEditProfileStep.CropAvatar
        CoroutineScope.ioScope.launch {
            val bitmap = runCatching { decodeAvatarBitmap(context, uri) }
                .onFailure { err -> Timber.e(err, "ConsumerEditProfileVM decode avatar uri=%s", uri) }
                .getOrNull()
            CoroutineScope.mainScope.launch {
                if (bitmap != null) {
                    pendingAvatarBitmap.value = bitmap
                } else {
                    // A failed or null decode drops the pick and returns to the hub, so the crop
                    // step never waits without an image.
                    pendingAvatarUri.value = null
                    step.value = ConsumerEditProfileStep.Hub
                }
            }
        }
    }

    fun cancelAvatarCrop() {
        pendingAvatarUri.value = null
        // The bitmap is recycled before the reference is cleared so its memory is released right
        // away.
        pendingAvatarBitmap.value?.let { FS.bitmap_recycle(it) }
        pendingAvatarBitmap.value = null
        step.value = ConsumerEditProfileStep.Hub
    }

    /**
     * Uploads the cropped [bitmap] via the media service, then hands off to [finishAvatarUpload].
     * [avatarUploadInProgress] stays set until that whole pipeline returns.
     */
    fun commitCroppedAvatar(context: Context, bitmap: Bitmap, onDone: (Boolean) -> Unit) {
        val uid = User.currentUser?.userId?.takeIf { it.isNotBlank() }
        if (uid == null) {
            onDone(false)
            return
        }
        /** Used to evict the prior avatar URL from Coil's caches once the upload succeeds. */
        val previousAvatarUrl = avatarUrl.value
        avatarUploadInProgress.value = true
        CoroutineScope.ioScope.launch {
            val uploadOk = runCatching {
                uploadConsumerAvatarViaMediaService(bitmap)
            }.onFailure { Timber.e(it, "ConsumerEditProfileVM commitCroppedAvatar") }
                .getOrDefault(false)
            // Upload failures, and exceptions from it, end here: the pending crop stays and the
            // step is unchanged.
            if (!uploadOk) {
                CoroutineScope.mainScope.launch {
                    avatarUploadInProgress.value = false
                    onDone(false)
                }
                return@launch
            }
            finishAvatarUpload(context, previousAvatarUrl, onDone)
        }
    }

    /**
     * Post-upload follow-up: re-reads the avatar URL from the consumer profile (a failure there
     * only leaves it `null`), evicts the previous and new URLs from Coil's caches, then finishes
     * on the main scope.
     */
    private suspend fun finishAvatarUpload(
        context: Context,
        previousAvatarUrl: String?,
        onDone: (Boolean) -> Unit,
    ) {
        // Prefer the id captured in load, then fall back to the current user.
        val uid = userId.value?.takeIf { it.isNotBlank() }
            ?: User.currentUser?.userId?.takeIf { it.isNotBlank() }
        val latest = if (uid == null) {
            null
        } else {
            runCatching {
                Brands.fetchConsumerProfiles(UserIdsRequest(listOf(uid)), false)
                    .data
                    ?.consumerProfiles
                    ?.firstOrNull()
                    ?.avatarUrl
                    ?.takeIf { it.isNotBlank() }
            }.onFailure {
                Timber.w(it, "ConsumerEditProfileVM refresh avatar after upload")
            }.getOrNull()
        }
        // Both the old and the new URL are evicted, since the avatar may keep the same URL while
        // its image changes.
        evictAvatarFromCoilCaches(context, listOfNotNull(previousAvatarUrl, latest))
        CoroutineScope.mainScope.launch {
            pendingAvatarUri.value = null
            pendingAvatarBitmap.value?.let { FS.bitmap_recycle(it) }
            pendingAvatarBitmap.value = null
            // A failed refresh keeps the old avatarUrl, but the upload still reports success.
            if (!latest.isNullOrBlank()) avatarUrl.value = latest
            step.value = ConsumerEditProfileStep.Hub
            refreshTabShell(updatedAvatarUrl = latest ?: avatarUrl.value)
            avatarUploadInProgress.value = false
            onDone(true)
        }
    }

    /**
     * Drops [urls] from both Coil's memory cache and disk cache. Failures are only logged.
     */
    private fun evictAvatarFromCoilCaches(context: Context, urls: List<String>) {
        // Nothing to evict when there was no prior URL and the refresh gave none.
        if (urls.isEmpty()) return
        runCatching {
            val loader = Coil.imageLoader(context)
            val memoryCache = loader.memoryCache
            val diskCache = loader.diskCache
            for (url in urls) {
                memoryCache?.remove(MemoryCache.Key(url))
                diskCache?.remove(url)
            }
        }.onFailure { Timber.w(it, "ConsumerEditProfileVM evictAvatarFromCoilCaches") }
    }

    /**
     * Sends an SMS verification code for the drafted US number and surfaces the outcome via
     * [onResult] on the main scope. An invalid number reports an error without a request.
     * Debug/QA shortcuts are applied by [resolveSmsSendResult].
     */
    fun sendPhoneVerificationCode(onResult: (SmsSendResult) -> Unit) {
        // Non-US or malformed drafts return early through onResult with the client-side status
        // code, so no request is made and sendCodeInProgress is never set.
        val e164 = consumerEditProfilePhoneNationalDigits(phoneNationalDraft.value).let { digits ->
            if (consumerEditProfilePhoneLooksValid(digits)) "+1$digits" else return onResult(SmsSendResult.Error(PATCH_EXCEPTION_STATUS_CODE))
        }
        phoneErrorMessage.value = null
        sendCodeInProgress.value = true
        CoroutineScope.ioScope.launch {
            val result = resolveSmsSendResult(
                e164 = e164,
                bypassActive = phoneSmsVerificationBypassed(),
                isDebug = isDebugBuildResolved(),
            )
            CoroutineScope.mainScope.launch {
                sendCodeInProgress.value = false
                when (result) {
                    // Stash the E.164 so the check + update-phone calls carry the right
                    // value even if the user edits the national field while the screen is
                    // in CheckCode.
                    SmsSendResult.Success -> phoneBeingVerified = e164
                    SmsSendResult.Conflict -> phoneBeingVerified = e164
                    is SmsSendResult.RateLimit -> verifyErrorMessage.value =
                        I18nResources.consumerEditProfilePhoneRateLimitBody()
                    is SmsSendResult.Error -> phoneErrorMessage.value =
                        I18nResources.consumerEditProfilePhoneNotAvailable()
                    // The screen shows its own text for an unsupported country.
                    SmsSendResult.InvalidCountry -> Unit
                }
                onResult(result)
            }
        }
    }

    fun verifyPhoneCode(onResult: (SmsCheckResult) -> Unit) {
        val code = verificationCodeDraft.value.trim()
        // Codes shorter than six characters are ignored silently: onResult is not called and no
        // error is shown, so the caller's spinner state is unchanged.
        if (code.length < 6) return
        verifyErrorMessage.value = null
        verifyInProgress.value = true
        CoroutineScope.ioScope.launch {
            val bypass = phoneSmsVerificationBypassed()
            val isDebug = isDebugBuildResolved()
            val result = resolveSmsCheckResult(
                e164 = phoneBeingVerified,
                code = code,
                bypassActive = bypass,
                isDebug = isDebug,
            )
            // A successful check only becomes final once the phone PATCH also succeeds, so a
            // verified code whose PATCH throws is reported as Error with the client-side status
            // code.
            val finalResult = if (result is SmsCheckResult.Success) {
                val skipServerPatchPersistence =
                    shouldShortCircuitPhonePersistence(
                        e164 = phoneBeingVerified,
                        bypassActive = bypass,
                        isDebug = isDebug,
                    )
                // In debug builds with the bypass on or a reserved test number, the PATCH is
                // skipped and the number is written to the debug override so the reload below can
                // still prefill it.
                if (!skipServerPatchPersistence) {
                    // A failed PATCH is surfaced as a verify error so the UI does not
                    // show a false saved state.
                    val patchFailure = try {
                        updatePhoneNumberPatch(phoneBeingVerified)
                        null
                    } catch (err: CancellationException) {
                        throw err
                    } catch (err: Throwable) {
                        err
                    }
                    if (patchFailure != null) {
                        Timber.w(
                            patchFailure,
                            "ConsumerEditProfileVM updatePhoneNumber PATCH failed after SMS " +
                                "verify success — surfacing verify Error so UI does not show a " +
                                "false saved state.",
                        )
                        SmsCheckResult.Error(PATCH_EXCEPTION_STATUS_CODE)
                    } else {
                        result
                    }
                } else {
                    // Keep the verified number locally so [fetchPersistedUsNationalPhone] can
                    // prefill it while the server PATCH is skipped.
                    runCatching { writeDebugPhoneOverrideResolved(phoneBeingVerified) }
                        .onFailure { err ->
                            Timber.w(
                                err,
                                "ConsumerEditProfileVM debugPhoneOverride write failed after " +
                                    "simulated SMS verify success — will seed draft from typed digits.",
                            )
                        }
                    result
                }
            } else {
                result
            }
            // After a successful verify, seed the phone draft from the persisted digits.
            val seededDigits = if (finalResult is SmsCheckResult.Success) {
                // The draft is reloaded from the server, or from the debug override, so the hub
                // shows the stored number; when that yields null the typed digits stay.
                fetchPersistedUsNationalPhone()
            } else {
                null
            }
            CoroutineScope.mainScope.launch {
                verifyInProgress.value = false
                when (finalResult) {
                    SmsCheckResult.Success -> {
                        seededDigits?.let { phoneNationalDraft.value = it }
                        verificationCodeDraft.value = ""
                        step.value = ConsumerEditProfileStep.Hub
                    }
                    is SmsCheckResult.RateLimit ->
                        verifyErrorMessage.value = I18nResources.consumerEditProfilePhoneRateLimitBody()
                    is SmsCheckResult.InvalidCode ->
                        verifyErrorMessage.value = I18nResources.consumerEditProfilePhoneCodeInvalid()
                    is SmsCheckResult.Error -> Unit
                    // The screen shows its own text for an expired code.
                    SmsCheckResult.CodeExpired -> Unit
                }
                onResult(finalResult)
            }
        }
    }

    fun resendCode(onSent: ((Boolean) -> Unit)?) {
        // While the countdown is running, resend does nothing and onSent is not called.
        if (resendCooldownSeconds.intValue > 0) return
        CoroutineScope.ioScope.launch {
            // Resend reuses the number stashed by the last send, not the current draft, so edits
            // made on the code screen do not change the target.
            val result = resolveSmsSendResult(
                e164 = phoneBeingVerified,
                bypassActive = phoneSmsVerificationBypassed(),
                isDebug = isDebugBuildResolved(),
            )
            CoroutineScope.mainScope.launch {
                when (result) {
                    SmsSendResult.Success -> {
                        verifyErrorMessage.value = null
                        // Only a successful send restarts the 60-second cooldown; Conflict,
                        // RateLimit and Error leave it as it was.
                        startResendCooldown()
                        onSent?.invoke(true)
                    }
                    // Cooldown untouched — no code went out.
                    SmsSendResult.Conflict -> {
                        verifyErrorMessage.value = I18nResources.consumerEditProfilePhoneNotAvailable()
                        onSent?.invoke(false)
                    }
                    is SmsSendResult.RateLimit -> {
                        verifyErrorMessage.value = I18nResources.consumerEditProfilePhoneRateLimitBody()
                        onSent?.invoke(false)
                    }
                    // Keeps the user in CheckCode so they can re-enter the code they typed.
                    is SmsSendResult.Error -> {
                        verifyErrorMessage.value = I18nResources.consumerEditProfilePhoneNotAvailable()
                        onSent?.invoke(false)
                    }
                    // No code went out; the screen shows its own text for the country.
                    SmsSendResult.InvalidCountry -> onSent?.invoke(false)
                }
            }
        }
    }

    /**
     * Real send vs. debug/QA shortcuts for [sendPhoneVerificationCode].
     */
    private suspend fun resolveSmsSendResult(
        e164: String,
        bypassActive: Boolean,
        isDebug: Boolean,
    ): SmsSendResult {
        // With the bypass on, every number is treated as sent, and reserved test numbers still map
        // to their simulated results; the real endpoint is never called.
        if (bypassActive) {
            return magicSendResult(e164) ?: SmsSendResult.Success
        }
        // In debug builds without the bypass, only reserved test numbers are simulated and the
        // others reach the real endpoint.
        if (isDebug) {
            magicSendResult(e164)?.let { return it }
        }
        return consumerProfileApi.sendVerificationCode(e164, "android")
    }

    /**
     * Real check vs. debug/QA shortcuts for [verifyPhoneCode].
     */
    private suspend fun resolveSmsCheckResult(
        e164: String,
        code: String,
        bypassActive: Boolean,
        isDebug: Boolean,
    ): SmsCheckResult {
        // Same layering as resolveSmsSendResult: the bypass accepts any code unless a reserved
        // number maps to another result.
        if (bypassActive) {
            return magicCheckResult(e164) ?: SmsCheckResult.Success
        }
        if (isDebug) {
            magicCheckResult(e164)?.let { return it }
        }
        return consumerProfileApi.checkVerificationCode(e164, code)
    }

    /**
     * Debug builds skip the server phone PATCH when the bypass is active or the number is a
     * reserved test number.
     */
    private fun shouldShortCircuitPhonePersistence(e164: String, bypassActive: Boolean, isDebug: Boolean): Boolean =
        isDebug && (bypassActive || isMagicPhoneNumber(e164))

    /** Reserved QA test numbers (see [magicSendResult]). */
    private fun isMagicPhoneNumber(e164: String): Boolean = magicSendResult(e164) != null

    /**
     * Pure mapping of reserved test E.164 numbers → short-circuit [SmsSendResult], or `null`
     * to fall through to the real endpoint.
     *
     * - `+15555550100` → success.
     * - `+15555550101` → conflict.
     * - `+15555550102` → rate limit.
     * - `+15555550103` → success; the matching entry in [magicCheckResult] then rejects the code.
     */
    private fun magicSendResult(e164: String): SmsSendResult? = when (e164) {
        "+15555550100" -> SmsSendResult.Success
        "+15555550101" -> SmsSendResult.Conflict
        "+15555550102" -> SmsSendResult.RateLimit
        "+15555550103" -> SmsSendResult.Success
        else -> null
    }

    /**
     * Pure mapping of reserved test E.164 numbers → short-circuit [SmsCheckResult], or `null` to call
     * [ConsumerProfileApi.checkVerificationCode].
     */
    private fun magicCheckResult(e164: String): SmsCheckResult? = when (e164) {
        "+15555550100", "+15555550101", "+15555550102" -> SmsCheckResult.Success
        // Simulates a rejected code so the invalid-code path can be exercised on demand.
        "+15555550103" -> SmsCheckResult.InvalidCode
        else -> null
    }

    fun startResendCooldown() {
        // Cancel any earlier countdown first so two loops never decrement the same counter at
        // once.
        cooldownJob?.cancel()
        resendCooldownSeconds.intValue = RESEND_COOLDOWN_SECS
        // With the timer disabled the counter stays at 60, so resend stays blocked until
        // cancelResendCooldownForTesting or a direct reset.
        if (!enableResendCooldownTimer) return
        cooldownJob = CoroutineScope.mainScope.launch {
            // Counts down once per second on the main scope; 60 ticks take about 60 seconds to
            // reach zero and re-enable resend.
            while (resendCooldownSeconds.intValue > 0) {
                delay(1_000L)
                resendCooldownSeconds.intValue -= 1
            }
        }
    }

    internal fun cancelResendCooldownForTesting() {
        cooldownJob?.cancel()
        cooldownJob = null
    }

    fun saveUsername(text: String, onDone: (SaveUsernameOutcome) -> Unit) {
        val uid = userId.value?.takeIf { it.isNotBlank() }
        if (uid == null) {
            onDone(SaveUsernameOutcome.Failed)
            return
        }
        val trimmed = text.trim()
        if (!consumerEditProfileUsernameValid(trimmed)) {
            onDone(SaveUsernameOutcome.Failed)
            return
        }
        // No-op short-circuit: nothing changed, so skip the availability check and the update.
        // Treat as success.
        if (trimmed == loadedUsername) {
            usernameDraft.value = trimmed
            usernameRejectedInvalidInput.value = false
            onDone(SaveUsernameOutcome.Saved)
            return
        }
        saveInProgress.value = true
        CoroutineScope.ioScope.launch {
            val availability = consumerProfileApi.checkUsernameAvailability(trimmed)
            // Only NotAvailable stops the save; an Error from the availability check is logged and
            // the update is still tried, leaving the server to decide.
            if (availability is ConsumerProfileAvailabilityResult.NotAvailable) {
                CoroutineScope.mainScope.launch {
                    saveInProgress.value = false
                    usernameErrorMessage.value = I18nResources.consumerEditProfileUsernameNotAvailable()
                    onDone(SaveUsernameOutcome.UsernameTaken)
                }
                return@launch
            }
            if (availability is ConsumerProfileAvailabilityResult.Error) {
                Timber.w("ConsumerEditProfileVM checkUsername fell through on HTTP ${availability.code}: ${availability.body}")
            }
            val result = consumerProfileApi.updateUsername(trimmed)
            val ok = result is ConsumerProfileUpdateResult.Success
            if (!ok) logUpdateFailure("updateUsername", result)
            CoroutineScope.mainScope.launch {
                saveInProgress.value = false
                if (ok) {
                    // Move the baseline forward so saving the same value again takes the no-op
                    // path.
                    loadedUsername = trimmed
                    refreshTabShell(updatedDisplayName = trimmed)
                    onDone(SaveUsernameOutcome.Saved)
                } else {
                    onDone(SaveUsernameOutcome.Failed)
                }
            }
        }
    }

    fun saveFullName(text: String, onDone: (Boolean) -> Unit) {
        val uid = userId.value?.takeIf { it.isNotBlank() }
        if (uid == null) {
            onDone(false)
            return
        }
        val trimmed = text.trim()
        if (!consumerEditProfileNameValid(trimmed)) {
            onDone(false)
            return
        }
        saveInProgress.value = true
        CoroutineScope.ioScope.launch {
            val result = consumerProfileApi.updateName(uid, trimmed)
            val ok = result is ConsumerProfileUpdateResult.Success
            if (!ok) logUpdateFailure("updateName", result)
            CoroutineScope.mainScope.launch {
                saveInProgress.value = false
                if (ok) {
                    loadedFullName = trimmed
                    refreshTabShell(updatedName = trimmed)
                    onDone(true)
                } else {
                    onDone(false)
                }
            }
        }
    }

    /** Logs a failed profile update by failure kind. */
    private fun logUpdateFailure(op: String, result: ConsumerProfileUpdateResult) {
        when (result) {
            is ConsumerProfileUpdateResult.HttpError ->
                Timber.e("ConsumerEditProfileVM $op http ${result.code}: ${result.body}")
            ConsumerProfileUpdateResult.Network ->
                Timber.e("ConsumerEditProfileVM $op network error")
            ConsumerProfileUpdateResult.Success -> Unit
        }
    }

    /** Push freshly-saved values into the Profile tab VM so the shell reflects server state immediately. */
    fun refreshTabShell(
        updatedDisplayName: String? = null,
        updatedName: String? = null,
        updatedAvatarUrl: String? = null,
    ) {
        val tab = TabScreen.ConsumerProfile.state.value as? ConsumerProfileTabVM ?: return
        tab.refreshConsumerShellAfterProfileEdit(updatedDisplayName, updatedName, updatedAvatarUrl)
    }

    /**
     * Writes freshly loaded profile values back into the tab shell; blank names are stored as `null`.
     */
    fun refreshTabShellFromAuthoritativeLoad(
        displayName: String,
        fullName: String,
        avatar: String?,
    ) {
        val tab = TabScreen.ConsumerProfile.state.value as? ConsumerProfileTabVM ?: return
        tab.shellState.value = tab.shellState.value.copy(
            profileHandleTitle = fullName.takeIf { it.isNotBlank() },
            displayNameOverride = displayName.takeIf { it.isNotBlank() },
            avatarUrlOverride = avatar,
        )
    }
}
