/*
 * Runs the sign-up screen: it wires an email field, a password field and a sign-up button to
 * SignUpViewModel, and enables the button only while UserCredentialsValidator accepts both fields.
 * Pressing the button checks the network, trims trailing whitespace from the password, locks the
 * fields and asks the view model to create the user. On success it requests policy acceptance for
 * EU users, then moves on to onboarding or the home screen. A separate observer of the view
 * model's user result hides the loading state, unlocks the fields, sends tracking properties and
 * turns API errors into toasts or alerts. For non-EU users the terms text is built from HTML with
 * its links made clickable.
 */
package com.cyrorio.liketoknowit.account.ui;

import androidx.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.cyrorio.liketoknowit.HomeActivity;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.account.UserCredentialsValidator;
import com.cyrorio.liketoknowit.account.exceptions.EmailIsAlreadyExistsException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidEmailException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordIsTooShortException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedLowercaseException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedSpecialCharOrNumException;
import com.cyrorio.liketoknowit.account.exceptions.PasswordNeedUppercaseException;
import com.cyrorio.liketoknowit.account.ui.viewmodels.SignUpViewModel;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.api.ApiError;
import com.cyrorio.liketoknowit.api.ApiException;
import com.cyrorio.liketoknowit.app.AppConfig;
import com.cyrorio.liketoknowit.app.BaseActivity;
import com.cyrorio.liketoknowit.app.ViewTracking;
import com.cyrorio.liketoknowit.onboarding.OnboardingActivity;
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceRepository;
import com.cyrorio.liketoknowit.utilities.AlertUtilities;
import com.cyrorio.liketoknowit.utilities.AndroidUtilities;
import com.cyrorio.liketoknowit.utilities.CustomTextWatcher;
import com.cyrorio.liketoknowit.utilities.HtmlUtilities;
import com.cyrorio.liketoknowit.utilities.NetworkUtilities;
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper;
import com.cyrorio.liketoknowit.utilities.ToastFactory;
import com.cyrorio.liketoknowit.utilities.UIUtilities;
import com.cyrorio.liketoknowit.widgets.EmailField;
import com.cyrorio.liketoknowit.widgets.PasswordField;

import java.util.regex.Pattern;

import timber.log.Timber;

public final class SignUpActivity extends BaseActivity {

  /**
   * Screen name used for tracking; onPostCreate builds the property name "page-signup" from it and
   * also passes it to ViewTracking as the current view.
   */
  public static final String TRACKING_NAME = "signup";

  private static final String EMPTY_STRING = "";
  /**
   * Matches the run of one or more whitespace characters at the end of a string; rightTrim
   * replaces that run with the empty string.
   */
  private static final Pattern RTRIM = Pattern.compile("\\s+$");

  @BindView(R.id.email_field) EmailField mEmailField;
  @BindView(R.id.password_field) PasswordField mPasswordField;
  @BindView(R.id.terms_of_service_field) TextView mTermsOfServiceField;
  @BindView(R.id.sign_up_button) Button mSignUpButton;

  private SignUpViewModel mSignUpViewModel;
  private boolean mAgreedToPolices = false;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sign_up_activity);
  }

  @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // LiveData observers bound to this activity are called only while it is started and are
    // removed when it is destroyed.
    mSignUpViewModel = new ViewModelProvider(this).get(SignUpViewModel.class);
    // Every outcome first hides the loading indicator and re-enables the fields that
    // createNewAccount locked. A null response is treated as a generic API failure rather than a
    // user-specific error.
    mSignUpViewModel.getUser().observe(this, response -> {
      hideLoading();
      UIUtilities.enableOrDisableViews(true, mEmailField, mPasswordField);
      if (response != null) {
        if (response.isSuccessful()) {
          // Example: with TRACKING_NAME "signup" this adds 1 to "page-signup" and sets "last-page"
          // to "page-signup".
          AmplitudeTrackingManager.incrementProperty("page-" + getTrackingName(), 1);
          AmplitudeTrackingManager.setProperty("last-page", "page-" + getTrackingName());
          ScreenshotPermissionHelper.disallowScreenshotting(this);
        } else {
          handleApiError(response.apiError);
        }
      } else {
        showApiErrorAlert(this, false);
      }
    });

    setTextViewHTML();
    mSignUpButton.setOnClickListener(view -> createNewAccount());
    // One watcher serves both fields, because each change re-validates the email and password
    // together.
    TextWatcher textWatcher = new TextWatcher();
    mEmailField.addTextChangedListener(textWatcher);
    mPasswordField.addTextChangedListener(textWatcher);
    // The button stays off until the text watcher's validation passes.
    mSignUpButton.setEnabled(false);
    AmplitudeTrackingManager.trackNavigation(this.getClass(), "pushed-to");
    ViewTracking.setCurrentView(getTrackingName());

  }

  /**
   * Requests policy acceptance through PolicyAcceptanceRepository and only logs the outcome. A
   * success also logs the accept-policies event; an error or a null response changes nothing on
   * screen.
   */
  private void setPolicyAcceptance() {
    PolicyAcceptanceRepository.get(SignUpActivity.this)
        .updatePolicyAcceptance()
        .observe(this, response->{
          if (response != null) {
            switch (response.status) {
              case SUCCESS:
                Timber.d("GDPR acceptance set in SignIn (retr SUCCESS)");
                AmplitudeTrackingManager.logEvent("/page/accept-policies");
                break;
              case ERROR:
                Timber.d("GDPR acceptance set in SignIn (retr ERROR)");
                break;
            }
          }
        });
  }

  /**
   * Replaces a plain URLSpan with a ClickableSpan over the same range and with the same flags, so
   * the link opens through AndroidUtilities.launchUrl instead of the span's default handling. The
   * terms, privacy and cookie policy addresses are matched exactly to pick a tracking name and a
   * page title. Any other address still opens, with an empty title.
   */
  protected void makeLinkClickable(SpannableStringBuilder strBuilder, URLSpan span) {
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);
    ClickableSpan clickable = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        String title = "";
        if (span.getURL().equals("https://www.shopapp.example/legal/terms?inapp=true")) {
          AmplitudeTrackingManager.showWebPage("tos");
          title = getResources().getString(R.string.terms_of_service);
        } else if (span.getURL().equals("https://www.shopapp.example/legal/privacy?inapp=true")) {
          AmplitudeTrackingManager.showWebPage("privacy-policy");
          title = getResources().getString(R.string.privacy_policy);
        } else if (span.getURL().equals("https://www.shopapp.example/legal/cookie-policy?inapp=true")) {
          AmplitudeTrackingManager.showWebPage("cookie-policy");
          title = getResources().getString(R.string.cookie_policy);
        }
        AndroidUtilities.launchUrl(span.getURL(), title, SignUpActivity.this);
      }
    };
    strBuilder.setSpan(clickable, start, end, flags);
    strBuilder.removeSpan(span);
  }

  protected void setTextViewHTML() {

    // EU users see no terms text here; createNewAccount instead requests their policy acceptance
    // after a successful sign-up.
    if (getCurrentUser().isInEU()) {
      mTermsOfServiceField.setVisibility(View.GONE);
    } else {

      mTermsOfServiceField.setVisibility(View.VISIBLE);
      CharSequence sequence = HtmlUtilities.fromHtml(getString(R.string.you_agree_to_our_terms_of_service));
      SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
      // getSpans returns an array, so replacing spans inside the loop does not disturb the
      // iteration.
      URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
      for (URLSpan span : urls) {
        makeLinkClickable(strBuilder, span);
      }
      mTermsOfServiceField.setText(strBuilder);
      // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
      mTermsOfServiceField.setMovementMethod(LinkMovementMethod.getInstance());

    }
  }

  /**
   * Strips the whole trailing whitespace run only when the last character is a plain space. For
   * example, "abc \t " becomes "abc", while "abc\t" is returned unchanged because it ends in a
   * tab.
   */
  private String rightTrim(String s) {
    return endsInSpace(s) ? RTRIM.matcher(s).replaceAll(EMPTY_STRING) : s;
  }

  private boolean endsInSpace(String s) {
    return s.charAt(s.length() - 1) == ' ';
  }

  /**
   * Normalizes the password before submission by delegating to rightTrim.
   */
  private String passwordPreCheck(String password) {
    return rightTrim(password);
  }

  /**
   * Submits the sign-up when the device is online; otherwise it only shows a no-network toast and
   * leaves the fields as they are.
   */
  private void createNewAccount() {
    // The email is sent as typed; only trailing whitespace is stripped from the password.
    String email = mEmailField.getText().toString();
    String password = passwordPreCheck(mPasswordField.getText().toString());

    if (NetworkUtilities.isOnline(this)) {
      // In this class, only the getUser observer in onPostCreate undoes the loading indicator and
      // the locked fields; the observer below never does.
      showLoading();
      UIUtilities.enableOrDisableViews(false, mEmailField, mPasswordField);
      UIUtilities.hideSoftInputForView(this);
      // This observer acts only on success and leaves failures to the getUser observer. For EU
      // users, policy acceptance is requested before leaving.
      mSignUpViewModel.createUser(email, password).observe(this, response -> {
        if (response.isSuccessful()) {
          if (getCurrentUser().isInEU()) {
            setPolicyAcceptance();
            Timber.d("GDPR accepted in SignUp");
          }
          leave();
        }
      });
    } else {
      ToastFactory.showNoNetworkConnection(this);
    }
  }

  /**
   * Sends the new user to onboarding when AppConfig asks for it, otherwise to the home screen. It
   * then finishes this activity so that Back does not return to sign-up.
   */
  private void leave() {
    Intent intent;
    if (AppConfig.shouldShowOnboarding(this)) {
      AmplitudeTrackingManager.logEvent("/onboard/start");
      intent = new Intent(this, OnboardingActivity.class);
    } else {
      intent = new Intent(this, HomeActivity.class);
    }
    startActivity(intent);
    finish();
  }

  /**
   * Maps the API exception to a message for the user. The checks run in order, so the first
   * matching type wins. Invalid-credential errors show the exception's own message, and a null
   * error or any unlisted exception falls back to the generic alert.
   */
  private void handleApiError(@Nullable ApiError apiError) {
    if (apiError != null) {
      ApiException cause = apiError.getApiException();
      if (cause instanceof EmailIsAlreadyExistsException) {
        showEmailIsAlreadyRegisteredAlert();
      } else if (cause instanceof PasswordIsTooShortException) {
        ToastFactory.showMessage(R.string.password_is_too_short, this);
      } else if (cause instanceof PasswordNeedLowercaseException) {
        ToastFactory.showMessage(R.string.password_must_contain_lowercase_letter, this);
      } else if (cause instanceof PasswordNeedUppercaseException) {
        ToastFactory.showMessage(R.string.password_must_contain_capital_letter, this);
      } else if (cause instanceof PasswordNeedSpecialCharOrNumException) {
        ToastFactory.showMessage(R.string.password_must_contain_special_character_or_number, this);
      } else if (cause instanceof InvalidEmailException) {
        ToastFactory.showMessage(R.string.invalid_email_address, this);
      } else if (cause instanceof InvalidLoginCredentialsException) {
        ToastFactory.showMessage(cause.getMessage(), this);
      } else {
        showApiErrorAlert(this, false);
      }
    } else {
      showApiErrorAlert(this, false);
    }
  }

  /**
   * The message includes the email as it is currently typed. Choosing log in opens SignInActivity
   * and closes this screen; cancel only dismisses the dialog.
   */
  private void showEmailIsAlreadyRegisteredAlert() {
    AlertDialog.Builder alertDialogBuilder = AlertUtilities.newDialogBuilder(
        this,
        getString(R.string.email_is_already_registered),
        getString(R.string.log_in_with_X_or_sign_up, mEmailField.getText().toString())
    );
    alertDialogBuilder.setPositiveButton(R.string.log_in, (dialog, which) -> {
      startActivity(new Intent(this, SignInActivity.class));
      finish();
    });
    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  private void showDoNotUseSpacesInLoginEmailOrPasswordAlert() {
    AlertDialog.Builder alertDialogBuilder =
        AlertUtilities.newDialogBuilder(this, R.string.sign_up_error, R.string.do_not_use_spaces);
    alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  @Override public String getTrackingName() {
    return TRACKING_NAME;
  }

  /**
   * Revalidates the form on every text change and also implements a key listener for submitting
   * with Enter.
   */
  private class TextWatcher extends CustomTextWatcher implements View.OnKeyListener {

    @Override public void afterTextChanged(Editable s) {
      boolean buttonShouldEnable = false;
      // Any exception from the validator leaves buttonShouldEnable false, and the finally block
      // still applies it, so input the validator cannot handle keeps the button disabled.
      try {
        buttonShouldEnable = UserCredentialsValidator.allowToRegisterNewAccount(
            mEmailField.getText().toString(),
            mPasswordField.getText().toString()
        );

      } catch (Exception e) {

      } finally {
        mSignUpButton.setEnabled(buttonShouldEnable);
      }
    }

    /**
     * Reacts only to key-down Enter, so one press submits once rather than on both down and up.
     * Returning false lets the field still handle the key itself.
     */
    @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_ENTER:
            createNewAccount();
            break;
        }
      }

      return false;
    }
  }
}
