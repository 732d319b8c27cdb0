/*
 * Routes by vm.step: the top composable starts loading and waits for the content to be ready. It
 * then draws the page for the current step, with a spinner overlay while any save, upload, code
 * send or verification runs. Editor pages share EditorPage; each edit writes a draft into the view
 * model and clears that field's error. Every save callback maps its result to a message. Strings
 * are resolved during composition because stringResource cannot be called from those callbacks.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp

import api.consumer.SmsCheckResult
import api.consumer.SmsSendResult

import coil.compose.AsyncImage

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The consumer's edit-profile screen: a hub of the profile's rows and one editor page per row,
 * all driven by [ConsumerEditProfileVM] (load on entry, save username/name, phone verification,
 * avatar upload). Back on an editor page returns to the hub.
 */
@Composable
fun ConsumerEditProfileScreen(vm: ConsumerEditProfileVM) {
    // This runs once each time the screen enters composition, so leaving and coming back loads
    // again.
    LaunchedEffect(Unit) { vm.load() }
    // This is read on every recomposition; it decides between the spinner and the pages.
    val contentReady = vm.isInitialConsumerEditProfileRevealContentReady()
    // Keyed on readiness, the reveal is marked complete the first time content becomes ready.
    LaunchedEffect(contentReady) {
        if (contentReady) vm.markInitialConsumerEditProfileRevealComplete()
    }
    // Back is intercepted only away from the hub, so on the hub it falls through to the usual
    // handling.
    BackHandler(enabled = vm.step.value != ConsumerEditProfileStep.Hub) {
        when (vm.step.value) {
            // The username editor and the avatar crop have their own exit methods; every other
            // step jumps straight to the hub.
            ConsumerEditProfileStep.EditUsername -> vm.exitUsernameEditor()
            ConsumerEditProfileStep.CropAvatar -> vm.cancelAvatarCrop()
            else -> vm.step.value = ConsumerEditProfileStep.Hub
        }
    }
    LtkTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
                .UiTracking(testTag = "consumer_edit_profile")
        ) {
            // Until content is ready, only the spinner shows and no page is built.
            if (!contentReady) {
                LoadingComposable()
            } else {
                // The when covers every step; each branch is one page composable below.
                when (vm.step.value) {
                    ConsumerEditProfileStep.Hub -> EditProfileHub(vm)
                    ConsumerEditProfileStep.EditUsername -> EditUsername(vm)
                    ConsumerEditProfileStep.EditFullName -> EditFullName(vm)
                    ConsumerEditProfileStep.EditPhone -> EditPhone(vm)
                    ConsumerEditProfileStep.VerifyPhone -> VerifyPhone(vm)
                    ConsumerEditProfileStep.CropAvatar -> CropAvatar(vm)
                }
            }
            // Drawn after the page in the same Box, this spinner sits on top of it while any of
            // the four flags is true.
            if (vm.saveInProgress.value || vm.avatarUploadInProgress.value ||
                vm.sendCodeInProgress.value || vm.verifyInProgress.value) {
                LoadingComposable()
            }
        }
    }
}

/**
 * The hub shows the avatar, which opens the photo picker, and one row per field with its current
 * draft; tapping a row changes the step.
 */
@Composable
private fun EditProfileHub(vm: ConsumerEditProfileVM) {
    // The context is captured here for use inside the picker callback.
    val context = LocalContext.current
    // The picker returns null when the user backs out, and then nothing happens.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { vm.onAvatarPicked(context, it) }
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The avatar shows avatarUrl, on a grey circle of 96 dp.
        AsyncImage(
            model = vm.avatarUrl.value,
            contentDescription = stringResource(R.string.edit_profile_change_avatar_cd),
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseGreyBlue50)
                .UiTracking(testTag = "btn_edit_profile_avatar")
                .clickable {
                    // ImageOnly limits the picker to images.
                    pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
        )
        // The rows show the drafts, which may differ from the saved values after an unsaved edit.
        HubRow(stringResource(R.string.consumer_edit_profile_username_label), vm.usernameDraft.value, "row_username") {
            vm.step.value = ConsumerEditProfileStep.EditUsername
        }
        HubRow(stringResource(R.string.onboarding_profile_name_label), vm.fullNameDraft.value, "row_full_name") {
            vm.step.value = ConsumerEditProfileStep.EditFullName
        }
        HubRow(stringResource(R.string.consumer_edit_profile_phone_hint), vm.phoneNationalDraft.value, "row_phone") {
            // Any earlier phone error is cleared before entering, so an old message does not
            // reappear.
            vm.phoneErrorMessage.value = null
            vm.step.value = ConsumerEditProfileStep.EditPhone
        }
    }
}

/**
 * Puts the label on the left and the value on the right in link colour, with the whole row as a
 * tap target.
 */
@Composable
private fun HubRow(label: String, value: String, tag: String, onClick: () -> Unit) {
    // clickable comes before padding, so the 8 dp padding is part of the tappable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(testTag = tag)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = label, style = ltkThemeTypography.bodyMedium, color = TextColors.stronger)
        Text(text = value, style = ltkThemeTypography.bodyMedium, color = TextColors.Link.default)
    }
}

/** An editor page: a field, an optional message and the save button. */
@Composable
private fun EditorPage(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    message: String?,
    buttonText: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    tag: String,
    footer: @Composable () -> Unit = {},
    onSave: () -> Unit,
) {
    // All editor pages share this layout: field, message, save button, footer.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The field is single-line and controlled. Test tags follow the tag parameter: tag
        // "username" gives "txt_username" and "btn_username".
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            modifier = Modifier.fillMaxWidth().UiTracking(testTag = "txt_$tag"),
        )
        // A null message takes no space.
        message?.let { Text(text = it, style = ltkThemeTypography.bodySmall, color = TextColors.stronger) }
        // The save button is always enabled; each page's save handler decides what to do with the
        // draft.
        LTKButton(
            text = buttonText,
            onClick = onSave,
            modifier = Modifier.fillMaxWidth().UiTracking(testTag = "btn_$tag"),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
        )
        // The footer is drawn under the button and is empty by default.
        footer()
    }
}

/**
 * Edits the username, with input filtering and rule hints.
 */
@Composable
private fun EditUsername(vm: ConsumerEditProfileVM) {
    val failedText = stringResource(R.string.consumer_edit_profile_save_failed)
    val rulesText = stringResource(R.string.consumer_edit_profile_username_rules)
    // On each edit, the rejected flag is computed from the raw input while the draft keeps only
    // the filtered input; the earlier error is cleared.
    EditorPage(
        label = stringResource(R.string.consumer_edit_profile_username_label),
        value = vm.usernameDraft.value,
        onValueChange = { incoming ->
            vm.usernameRejectedInvalidInput.value = consumerEditProfileUsernameRejectedInvalidInput(incoming)
            vm.usernameDraft.value = consumerEditProfileUsernameDraftFromInput(incoming)
            vm.usernameErrorMessage.value = null
        },
        message = vm.usernameErrorMessage.value
            ?: rulesText.takeIf { vm.usernameRejectedInvalidInput.value || consumerEditProfileUsernameShowsInvalidState(vm.usernameDraft.value) },
        buttonText = stringResource(R.string.save),
        tag = "username",
    ) {
        // The draft is saved as it stands; the outcome picks what happens next.
        vm.saveUsername(vm.usernameDraft.value) { outcome ->
            when (outcome) {
                // Only a successful save leaves the editor.
                SaveUsernameOutcome.Saved -> vm.exitUsernameEditor()
                // The view model has set its message already.
                SaveUsernameOutcome.UsernameTaken -> Unit
                // Any other failure shows the generic save-failed text.
                SaveUsernameOutcome.Failed -> vm.usernameErrorMessage.value = failedText
            }
        }
    }
}

/**
 * Edits the full name; a failed save keeps the user on the page with a message.
 */
@Composable
private fun EditFullName(vm: ConsumerEditProfileVM) {
    val failedText = stringResource(R.string.consumer_edit_profile_save_failed)
    // This message lives only in this composable, so it is lost on leaving the page and is not
    // cleared by typing.
    val failed = remember { mutableStateOf<String?>(null) }
    EditorPage(
        label = stringResource(R.string.onboarding_profile_name_label),
        value = vm.fullNameDraft.value,
        onValueChange = { vm.fullNameDraft.value = it },
        message = failed.value,
        buttonText = stringResource(R.string.save),
        tag = "full_name",
    ) {
        // Success returns to the hub; failure sets the local message.
        vm.saveFullName(vm.fullNameDraft.value) { ok ->
            if (ok) vm.step.value = ConsumerEditProfileStep.Hub else failed.value = failedText
        }
    }
}

/**
 * Collects a national phone number and asks the view model to send a verification code.
 */
@Composable
private fun EditPhone(vm: ConsumerEditProfileVM) {
    val conflictText = stringResource(R.string.consumer_edit_profile_phone_error_conflict)
    val invalidCountryText = stringResource(R.string.consumer_edit_profile_phone_error_invalid_country)
    val rateLimitText = stringResource(R.string.consumer_edit_profile_phone_error_rate_limit)
    val sendFailedText = stringResource(R.string.consumer_edit_profile_phone_send_failed)
    // The intro text sits above the shared editor page.
    Column {
        Text(
            text = stringResource(R.string.consumer_edit_profile_phone_intro),
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
            style = ltkThemeTypography.bodyMedium,
        )
        // A phone keyboard is requested, and typing clears the previous error.
        EditorPage(
            label = stringResource(R.string.consumer_edit_profile_phone_hint),
            value = vm.phoneNationalDraft.value,
            onValueChange = {
                vm.phoneNationalDraft.value = it
                vm.phoneErrorMessage.value = null
            },
            message = vm.phoneErrorMessage.value,
            buttonText = stringResource(R.string.done),
            keyboardType = KeyboardType.Phone,
            tag = "phone",
        ) {
            // Success only clears the message; nothing here changes the step. Every error variant
            // shares one send-failed text.
            vm.sendPhoneVerificationCode { result ->
                vm.phoneErrorMessage.value = when (result) {
                    SmsSendResult.Success -> null
                    SmsSendResult.Conflict -> conflictText
                    SmsSendResult.InvalidCountry -> invalidCountryText
                    SmsSendResult.RateLimit -> rateLimitText
                    is SmsSendResult.Error -> sendFailedText
                }
            }
        }
    }
}

/**
 * Takes the SMS code for phoneBeingVerified and offers a resend once the cooldown has ended.
 */
@Composable
private fun VerifyPhone(vm: ConsumerEditProfileVM) {
    val invalidCodeText = stringResource(R.string.consumer_edit_profile_verify_error_invalid_code)
    val expiredText = stringResource(R.string.consumer_edit_profile_verify_error_expired)
    val rateLimitText = stringResource(R.string.consumer_edit_profile_phone_error_rate_limit)
    val failedText = stringResource(R.string.consumer_edit_profile_save_failed)
    // Reading intValue during composition makes the footer update as the cooldown counts down.
    val cooldown = vm.resendCooldownSeconds.intValue
    Column {
        // The header formats the number being verified into its string.
        Text(
            text = stringResource(R.string.consumer_edit_profile_verify_phone_header, vm.phoneBeingVerified),
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
            style = ltkThemeTypography.bodyMedium,
        )
        EditorPage(
            label = stringResource(R.string.consumer_edit_profile_verify_code_label),
            value = vm.verificationCodeDraft.value,
            onValueChange = {
                vm.verificationCodeDraft.value = it
                vm.verifyErrorMessage.value = null
            },
            message = vm.verifyErrorMessage.value,
            buttonText = stringResource(R.string.consumer_edit_profile_verify_button),
            keyboardType = KeyboardType.Number,
            tag = "verify_code",
            footer = {
                Text(
                    text = if (cooldown > 0) {
                        // For example, a cooldown of 30 shows the countdown text with 30, and the
                        // link is not tappable.
                        stringResource(R.string.consumer_edit_profile_resend_code_cooldown, cooldown)
                    } else {
                        // At 0 the plain resend text shows and tapping calls resendCode.
                        stringResource(R.string.consumer_edit_profile_resend_code)
                    },
                    color = TextColors.Link.default,
                    style = ltkThemeTypography.bodyMedium,
                    modifier = Modifier
                        .UiTracking(testTag = "btn_resend_code")
                        .clickable(enabled = cooldown == 0) { vm.resendCode(null) },
                )
            },
        ) {
            // Success does nothing here; each failure sets its own message.
            vm.verifyPhoneCode { result ->
                when (result) {
                    SmsCheckResult.Success -> Unit
                    SmsCheckResult.InvalidCode -> vm.verifyErrorMessage.value = invalidCodeText
                    SmsCheckResult.CodeExpired -> vm.verifyErrorMessage.value = expiredText
                    // The rate limit shares its text with the phone send page.
                    SmsCheckResult.RateLimit -> vm.verifyErrorMessage.value = rateLimitText
                    is SmsCheckResult.Error -> vm.verifyErrorMessage.value = failedText
                }
            }
        }
    }
}

/**
 * Previews the picked avatar in a circle, with save and cancel.
 */
@Composable
private fun CropAvatar(vm: ConsumerEditProfileVM) {
    // The context is captured for the commit call.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without a pending bitmap, only the cancel link is shown.
        vm.pendingAvatarBitmap.value?.let { bitmap ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = stringResource(R.string.edit_profile_avatar_cd),
                modifier = Modifier.size(240.dp).clip(CircleShape),
            )
            // Save commits the bitmap shown here, with an empty completion callback.
            LTKButton(
                text = stringResource(R.string.save),
                onClick = { vm.commitCroppedAvatar(context, bitmap) {} },
                modifier = Modifier.fillMaxWidth().UiTracking(testTag = "btn_save_avatar"),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Medium,
            )
        }
        // Cancel calls the same cancelAvatarCrop that back uses on this step.
        Text(
            text = stringResource(R.string.cancel),
            color = TextColors.Link.default,
            style = ltkThemeTypography.bodyMedium,
            modifier = Modifier.UiTracking(testTag = "btn_cancel_avatar").clickable { vm.cancelAvatarCrop() },
        )
    }
}
