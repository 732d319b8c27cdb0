/*
 * Runs a four-step onboarding wizard (name, username, phone, verification code) over one
 * ConsumerEditProfileVM, which holds the loading flags, the phone and code drafts and the network
 * calls. The current step, the name and username text and the per-field error messages live in
 * saveable Compose state, so they survive rotation and process restore. Each Continue or Verify
 * button bumps an attempt counter before calling the VM with a callback. The callback acts only if
 * that counter and the current step are unchanged, so stale results are dropped. Back steps one
 * screen at a time and bumps the counters for the screen it leaves, and onComplete ends the flow
 * after a successful verification or either skip link.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import api.consumer.SmsCheckResult
import api.consumer.SmsSendResult
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory.FullstoryPrivacy
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerEditProfileVM
import com.cyrorio.liketoknowit.compose.consumerprofile.consumerEditProfileNameValid
import com.cyrorio.liketoknowit.compose.consumerprofile.consumerEditProfilePhoneLooksValid
import com.cyrorio.liketoknowit.compose.consumerprofile.consumerEditProfilePhoneNationalDigits
import com.cyrorio.liketoknowit.compose.consumerprofile.SaveUsernameOutcome
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import kotlinx.coroutines.delay

/**
 * Pause between email seed lookups; with three retries the name seed waits at most about 1.2
 * seconds beyond the first lookup.
 */
private const val EMAIL_SEED_RETRY_DELAY_MS = 400L
/**
 * Retries after the first lookup, so the email is read at most four times before falling back to
 * the loaded profile name.
 */
private const val MAX_EMAIL_SEED_RETRIES = 3

/** Returns the trimmed local part of the current user's email, or null when it is not available yet. */
private fun resolveEmailSeed(): String? =
        User.currentUser?.email
                ?.substringBefore("@")
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.take(30)

/**
 * Hosts the wizard; onComplete is invoked when the code is verified or when the user taps skip on
 * the phone or verification step, and this composable never navigates on its own.
 */
@Composable
fun OnboardingProfileWizardComposable(onComplete: () -> Unit) {
  // Saved with the step, so a rotation or process restore keeps the number being verified and the
  // phone drafts.
  val vm = rememberSaveable(saver = listSaver(
      save = { listOf(it.phoneBeingVerified, it.phoneNationalDraft.value, it.verificationCodeDraft.value) },
      restore = { ConsumerEditProfileVM().apply { phoneBeingVerified = it[0]; phoneNationalDraft.value = it[1]; verificationCodeDraft.value = it[2] } },
  )) { ConsumerEditProfileVM() }
  // Starts on Name, and because it is saveable a restored process reopens on the step the user
  // left.
  var step by rememberSaveable { mutableStateOf(OnboardingProfileStep.Name) }
  var fullName by rememberSaveable { mutableStateOf("") }
  // Set once the user types into the name field; the seed never overwrites their input.
  var hasEditedName by rememberSaveable { mutableStateOf(false) }
  // TextFieldValue.Saver keeps the cursor and selection along with the text, which matters because
  // the username is pre-filled with the caret placed at the end.
  var usernameField by rememberSaveable(stateSaver = TextFieldValue.Saver) {
    mutableStateOf(TextFieldValue(""))
  }
  // A null error means the field is valid; a non-null text both turns on isError and is shown in
  // red under the field.
  var nameError by rememberSaveable { mutableStateOf<String?>(null) }
  var usernameError by rememberSaveable { mutableStateOf<String?>(null) }
  var phoneError by rememberSaveable { mutableStateOf<String?>(null) }
  var codeError by rememberSaveable { mutableStateOf<String?>(null) }
  // Keeps the name seed to a single run, even after restore, so a later recomposition cannot
  // re-apply the email or backend name.
  var hasSeededInitialName by rememberSaveable { mutableStateOf(false) }
  // Attempt counters let callbacks from superseded requests be ignored.
  var nameSaveAttempts by rememberSaveable { mutableStateOf(0) }
  var usernameSaveAttempts by rememberSaveable { mutableStateOf(0) }
  // The phone send and verify counters are both bumped whenever the user backs out of the Phone or
  // VerifyPhone step.
  var phoneSendAttempts by rememberSaveable { mutableStateOf(0) }
  var verifyAttempts by rememberSaveable { mutableStateOf(0) }

  // Reading the VM's state objects through delegates makes this composable recompose whenever the
  // VM updates them.
  val loadedFullName by vm.fullNameDraft
  val profileLoading by vm.loading
  val saveInProgress by vm.saveInProgress
  val verificationCodeDraft by vm.verificationCodeDraft
  val sendCodeInProgress by vm.sendCodeInProgress
  val verifyInProgress by vm.verifyInProgress
  val resendCooldownSeconds by vm.resendCooldownSeconds

  // Strings are resolved here during composition because stringResource cannot be called from the
  // VM callbacks, which run outside composition.
  val usernameTakenText = stringResource(R.string.consumer_edit_profile_username_taken)
  val saveFailedText = stringResource(R.string.consumer_edit_profile_save_failed)
  val phoneConflictText = stringResource(R.string.consumer_edit_profile_phone_error_conflict)
  val phoneInvalidCountryText =
      stringResource(R.string.consumer_edit_profile_phone_error_invalid_country)
  val phoneRateLimitText = stringResource(R.string.consumer_edit_profile_phone_error_rate_limit)
  val phoneSendFailedText = stringResource(R.string.consumer_edit_profile_phone_send_failed)
  val invalidCodeText = stringResource(R.string.consumer_edit_profile_verify_error_invalid_code)
  val codeExpiredText = stringResource(R.string.consumer_edit_profile_verify_error_expired)

  // Keyed on Unit, so the profile load starts once when the wizard enters composition and not
  // again on recomposition.
  LaunchedEffect(Unit) { vm.load() }

  // Seed the name field once after the profile loads, preferring the email's local part and
  // retrying briefly while it is unavailable; otherwise fall back to the loaded backend name.
  LaunchedEffect(loadedFullName, profileLoading, hasEditedName, hasSeededInitialName) {
    // Waits for the load to finish, and does nothing once the user has typed or a seed has already
    // been applied.
    if (profileLoading || hasEditedName || hasSeededInitialName) return@LaunchedEffect
    var seed = resolveEmailSeed()
    var elapsed = 0
    // Retries only while neither source is ready; if the backend name is already non-blank the
    // loop is skipped and that name is used when the email seed is null.
    while (seed == null &&
        loadedFullName.isBlank() &&
        elapsed < MAX_EMAIL_SEED_RETRIES &&
        !hasEditedName) {
      elapsed++
      delay(EMAIL_SEED_RETRY_DELAY_MS)
      seed = resolveEmailSeed()
    }
    // Checked again after the delays so a name typed while waiting is never replaced by the seed.
    if (hasEditedName) return@LaunchedEffect
    // Priority is the email's local part (text before the first "@", trimmed, at most 30
    // characters), then the loaded name cut to 30, then an empty field.
    fullName = seed ?: loadedFullName.takeIf { it.isNotBlank() }?.take(30) ?: ""
    // Marked as seeded even when the result is empty, so the field is never filled in later.
    hasSeededInitialName = true
  }

  // Back is handled here only from step two onward and only while no save, send or verify is
  // running; otherwise back presses pass to handlers outside this composable.
  val backEnabled =
      step != OnboardingProfileStep.Name &&
          !saveInProgress &&
          !sendCodeInProgress &&
          !verifyInProgress
  BackHandler(enabled = backEnabled) {
    when (step) {
      // Bumping both counters makes any pending name or username callback see a mismatched attempt
      // and return without changing the step or errors.
      OnboardingProfileStep.Username -> {
        usernameError = null
        nameSaveAttempts++
        usernameSaveAttempts++
        step = OnboardingProfileStep.Name
      }
      // The phone draft lives in the VM and is kept, so returning to Phone shows the number typed
      // earlier.
      OnboardingProfileStep.Phone -> {
        phoneError = null
        phoneSendAttempts++
        verifyAttempts++
        step = OnboardingProfileStep.Username
      }
      // Returns to number entry; bumping the send and verify counters keeps a late send or verify
      // result from moving the user forward again.
      OnboardingProfileStep.VerifyPhone -> {
        codeError = null
        phoneSendAttempts++
        verifyAttempts++
        step = OnboardingProfileStep.Phone
      }
      // Unreachable while backEnabled is false on Name; present to keep the when exhaustive.
      OnboardingProfileStep.Name -> Unit
    }
  }

  LtkTheme {
    Column(
        modifier =
            Modifier.fillMaxSize()
                .padding(horizontal = 24.dp)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      Spacer(Modifier.height(40.dp))

      // Only the current step's title, field and buttons are composed; the other steps' state
      // stays in the saveable variables above.
      when (step) {
        OnboardingProfileStep.Name -> {
          Text(
              text = stringResource(R.string.onboarding_profile_name_title),
              style = RunwayTypography.heading4,
              color = RunwayColors.baseGreyBlue800,
          )
          Text(
              text = stringResource(R.string.onboarding_profile_name_subtitle),
              modifier = Modifier.padding(top = 8.dp),
              style = RunwayTypography.body2,
              color = TextColors.weak,
          )
          Spacer(Modifier.height(24.dp))
          // Any keystroke marks the name as user-edited, which stops the seeding effect, and input
          // is capped at 30 characters.
          OutlinedTextField(
              value = fullName,
              onValueChange = {
                hasEditedName = true
                fullName = it.take(30)
                nameError = null
              },
              modifier = Modifier.fillMaxWidth(),
              label = { Text(stringResource(R.string.onboarding_profile_name_label)) },
              placeholder = { Text(stringResource(R.string.onboarding_profile_name_placeholder)) },
              isError = nameError != null,
              singleLine = true,
              colors =
                  OutlinedTextFieldDefaults.colors(
                      cursorColor = TextColors.Link.default,
                      focusedBorderColor = Color.Black,
                      errorBorderColor = Color.Red,
                      focusedLabelColor = Color.Black,
                  ),
              supportingText = {
                if (nameError != null) {
                  // The elvis is needed because a delegated local var cannot be smart-cast to
                  // non-null after the null check.
                  Text(text = nameError ?: "", color = Color.Red)
                }
              },
          )
          Spacer(Modifier.height(24.dp))
          // Sends the trimmed name; the button stays disabled while a save is running, and
          // consumerEditProfileNameValid gates it on the trimmed text.
          LTKButton(
              text = stringResource(R.string.onboarding_profile_continue),
              onClick = {
                val nt = fullName.trim()
                val attempt = nameSaveAttempts + 1
                nameSaveAttempts = attempt
                vm.saveFullName(nt) { ok ->
                  if (nameSaveAttempts != attempt) return@saveFullName
                  // Drops a result that arrives after the user has already left the Name step.
                  if (step != OnboardingProfileStep.Name) return@saveFullName
                  if (ok) {
                    nameError = null
                    // Pre-fill the username field from the entered name; it stays editable.
                    val prefill = nt.take(30)
                    // Pre-fills the username with the saved name and puts the caret after it, for
                    // example seven characters of text give TextRange(7).
                    usernameField = TextFieldValue(prefill, TextRange(prefill.length))
                    usernameError = null
                    step = OnboardingProfileStep.Username
                  } else {
                    // The typed name is kept so the user can retry with the same text.
                    nameError = saveFailedText
                  }
                }
              },
              modifier = Modifier.fillMaxWidth(),
              style = LTKButtonStyle.Primary,
              size = LTKButtonSize.Large,
              shape = LTKButtonShape.Pill,
              enabled = consumerEditProfileNameValid(fullName.trim()) && !saveInProgress,
              loading = saveInProgress,
          )
        }

        OnboardingProfileStep.Username -> {
          Text(
              text = stringResource(R.string.onboarding_profile_username_title),
              style = RunwayTypography.heading4,
              color = RunwayColors.baseGreyBlue800,
          )
          Text(
              text = stringResource(R.string.onboarding_profile_username_subtitle),
              modifier = Modifier.padding(top = 8.dp),
              style = RunwayTypography.body2,
              color = TextColors.weak,
          )
          Spacer(Modifier.height(24.dp))
          // Truncation to 30 characters goes through copy so the selection is preserved; when
          // there is no error the supporting text shows the username rules instead.
          OutlinedTextField(
              value = usernameField,
              onValueChange = {
                usernameField = it.copy(text = it.text.take(30))
                usernameError = null
              },
              modifier = Modifier.fillMaxWidth(),
              label = { Text(stringResource(R.string.consumer_edit_profile_username_label)) },
              placeholder = {
                Text(stringResource(R.string.onboarding_profile_username_placeholder))
              },
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
              isError = usernameError != null,
              singleLine = true,
              colors =
                  OutlinedTextFieldDefaults.colors(
                      cursorColor = TextColors.Link.default,
                      focusedBorderColor = Color.Black,
                      errorBorderColor = Color.Red,
                      focusedLabelColor = Color.Black,
                  ),
              supportingText = {
                Text(
                    text =
                        usernameError
                            ?: stringResource(R.string.consumer_edit_profile_username_rules),
                    color = if (usernameError != null) Color.Red else TextColors.weak,
                )
              },
          )
          Spacer(Modifier.height(24.dp))
          // Saves the trimmed username; the same saveInProgress flag as the name step drives the
          // enabled and loading states.
          LTKButton(
              text = stringResource(R.string.onboarding_profile_continue),
              onClick = {
                val attempt = usernameSaveAttempts + 1
                usernameSaveAttempts = attempt
                vm.saveUsername(usernameField.text.trim()) { outcome ->
                  if (usernameSaveAttempts != attempt) return@saveUsername
                  if (step != OnboardingProfileStep.Username) return@saveUsername
                  when (outcome) {
                    // Only Saved advances; taken and failed outcomes leave the user on this step
                    // with a message under the field.
                    SaveUsernameOutcome.Saved -> step = OnboardingProfileStep.Phone
                    SaveUsernameOutcome.UsernameTaken -> usernameError = usernameTakenText
                    SaveUsernameOutcome.Failed -> usernameError = saveFailedText
                  }
                }
              },
              modifier = Modifier.fillMaxWidth(),
              style = LTKButtonStyle.Primary,
              size = LTKButtonSize.Large,
              shape = LTKButtonShape.Pill,
              enabled = usernameField.text.trim().isNotBlank() && !saveInProgress,
              loading = saveInProgress,
          )
        }

        OnboardingProfileStep.Phone -> {
          // Read straight from the VM so the draft is covered by the listSaver at the top.
          val nat = vm.phoneNationalDraft.value
          // The national digits must pass consumerEditProfilePhoneLooksValid before the send
          // button is enabled.
          val canSend = consumerEditProfilePhoneLooksValid(consumerEditProfilePhoneNationalDigits(nat))
          Text(
              text = stringResource(R.string.onboarding_profile_phone_title),
              style = RunwayTypography.heading4,
              color = RunwayColors.baseGreyBlue800,
          )
          Text(
              text = stringResource(R.string.consumer_edit_profile_phone_intro),
              modifier = Modifier.padding(top = 8.dp),
              style = RunwayTypography.body2,
              color = TextColors.weak,
          )
          Spacer(Modifier.height(24.dp))
          // Strips everything but digits and caps at 15, so typing "12-34 5" stores "12345".
          OutlinedTextField(
              value = nat,
              onValueChange = {
                vm.phoneNationalDraft.value = it.filter { ch -> ch.isDigit() }.take(15)
                phoneError = null
              },
              modifier = with(FullstoryPrivacy) { Modifier.fillMaxWidth().fsMaskPii() },
              label = { Text(stringResource(R.string.consumer_edit_profile_phone_hint)) },
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
              isError = phoneError != null,
              singleLine = true,
              colors =
                  OutlinedTextFieldDefaults.colors(
                      cursorColor = TextColors.Link.default,
                      focusedBorderColor = Color.Black,
                      errorBorderColor = Color.Red,
                      focusedLabelColor = Color.Black,
                  ),
              supportingText = {
                if (phoneError != null) {
                  Text(text = phoneError ?: "", color = Color.Red)
                }
              },
          )
          Spacer(Modifier.height(24.dp))
          // No number is passed in; the VM sends the code using its own phone draft.
          LTKButton(
              text = stringResource(R.string.onboarding_profile_continue),
              onClick = {
                val attempt = phoneSendAttempts + 1
                phoneSendAttempts = attempt
                vm.sendPhoneVerificationCode { res ->
                  if (phoneSendAttempts != attempt) return@sendPhoneVerificationCode
                  if (step != OnboardingProfileStep.Phone) return@sendPhoneVerificationCode
                  // Only Success moves to code entry; each failure maps to its own message under
                  // the phone field.
                  when (res) {
                    is SmsSendResult.Success -> {
                      phoneError = null
                      step = OnboardingProfileStep.VerifyPhone
                    }
                    is SmsSendResult.Conflict -> phoneError = phoneConflictText
                    is SmsSendResult.InvalidCountry -> phoneError = phoneInvalidCountryText
                    is SmsSendResult.RateLimit -> phoneError = phoneRateLimitText
                    is SmsSendResult.Error -> phoneError = phoneSendFailedText
                  }
                }
              },
              modifier = Modifier.fillMaxWidth(),
              style = LTKButtonStyle.Primary,
              size = LTKButtonSize.Large,
              shape = LTKButtonShape.Pill,
              enabled = canSend,
              loading = sendCodeInProgress,
          )
          // Skipping finishes onboarding straight away, without sending or verifying any code.
          Text(
              text = stringResource(R.string.onboarding_profile_skip_for_now),
              modifier =
                  Modifier.fillMaxWidth().padding(top = 12.dp).clickable(onClick = onComplete),
              style = RunwayTypography.body2,
              color = RunwayColors.baseGreyBlue700,
              fontWeight = FontWeight.SemiBold,
          )
        }

        OnboardingProfileStep.VerifyPhone -> {
          Text(
              text = stringResource(R.string.onboarding_profile_verify_phone_title),
              style = RunwayTypography.heading4,
              color = RunwayColors.baseGreyBlue800,
          )
          // The header shows phoneBeingVerified, which the saver restores, so the number stays
          // visible after a restore.
          Text(
              text = stringResource(R.string.consumer_edit_profile_verify_phone_header,
                  vm.phoneBeingVerified),
              modifier = Modifier.padding(top = 8.dp),
              style = RunwayTypography.body2,
              color = TextColors.weak,
          )
          Spacer(Modifier.height(24.dp))
          // Keeps only digits and at most six of them, so the draft can never exceed the length
          // the Verify button checks for.
          OutlinedTextField(
              value = verificationCodeDraft,
              onValueChange = {
                vm.verificationCodeDraft.value = it.filter { ch -> ch.isDigit() }.take(6)
                codeError = null
              },
              modifier = with(FullstoryPrivacy) { Modifier.fillMaxWidth().fsExcludeOtp() },
              label = { Text(stringResource(R.string.consumer_edit_profile_verify_code_label)) },
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
              isError = codeError != null,
              singleLine = true,
              colors =
                  OutlinedTextFieldDefaults.colors(
                      cursorColor = TextColors.Link.default,
                      focusedBorderColor = Color.Black,
                      errorBorderColor = Color.Red,
                      focusedLabelColor = Color.Black,
                  ),
              supportingText = {
                if (codeError != null) {
                  Text(text = codeError ?: "", color = Color.Red)
                }
              },
          )
          Spacer(Modifier.height(12.dp))
          // While the cooldown is positive a countdown is shown in place of the resend link, so
          // resend cannot be tapped during it.
          if (resendCooldownSeconds > 0) {
            Text(
                text =
                    stringResource(
                        R.string.consumer_edit_profile_resend_code_cooldown,
                        resendCooldownSeconds,
                    ),
                color = TextColors.weak,
                style = RunwayTypography.body2,
            )
          } else {
            // Resend is not tied to an attempt counter or step check and does not change codeError
            // here.
            Text(
                text = stringResource(R.string.consumer_edit_profile_resend_code),
                modifier = Modifier.clickable { vm.resendCode(null) },
                color = RunwayColors.baseGreyBlue700,
                fontWeight = FontWeight.SemiBold,
                style = RunwayTypography.body2,
            )
          }
          Spacer(Modifier.height(24.dp))
          // The draft is digits-only and capped at six, so the length check enables the button
          // only for exactly six digits.
          LTKButton(
              text = stringResource(R.string.consumer_edit_profile_verify_button),
              onClick = {
                val attempt = verifyAttempts + 1
                verifyAttempts = attempt
                vm.verifyPhoneCode { res ->
                  if (verifyAttempts != attempt) return@verifyPhoneCode
                  if (step != OnboardingProfileStep.VerifyPhone) return@verifyPhoneCode
                  // Success ends the wizard; the rate-limit and generic error cases reuse the
                  // phone step's messages.
                  when (res) {
                    is SmsCheckResult.Success -> onComplete()
                    is SmsCheckResult.InvalidCode -> codeError = invalidCodeText
                    is SmsCheckResult.CodeExpired -> codeError = codeExpiredText
                    is SmsCheckResult.RateLimit -> codeError = phoneRateLimitText
                    is SmsCheckResult.Error -> codeError = phoneSendFailedText
                  }
                }
              },
              modifier = Modifier.fillMaxWidth(),
              style = LTKButtonStyle.Primary,
              size = LTKButtonSize.Large,
              shape = LTKButtonShape.Pill,
              enabled = verificationCodeDraft.trim().length >= 6,
              loading = verifyInProgress,
          )
          // Skipping here completes onboarding even though a code may already have been sent.
          Text(
              text = stringResource(R.string.onboarding_profile_skip_for_now),
              modifier =
                  Modifier.fillMaxWidth().padding(top = 12.dp).clickable(onClick = onComplete),
              style = RunwayTypography.body2,
              color = RunwayColors.baseGreyBlue700,
              fontWeight = FontWeight.SemiBold,
          )
        }
      }

      // Trailing space so the last control is not flush with the bottom edge when scrolled.
      Spacer(Modifier.height(24.dp))
    }
  }
}
