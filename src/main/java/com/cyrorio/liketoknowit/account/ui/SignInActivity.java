/*
 * Runs the email-and-password sign-in screen and sends the user onward once signed in. Field edits
 * and Enter presses go through LoginWatcher, which either enables the sign-in button or calls
 * doLogin. doLogin and the Instagram result in onActivityResult both ask mSignInViewModel to log
 * in, and the one user observer set up in onPostCreate handles every outcome. On success it picks
 * the next screen from the current user's password and onboarding state. Users in the EU first
 * pass through a policy-acceptance fetch, and then leave starts the chosen screen and closes this
 * task's activities; failures are mapped to specific alert dialogs.
 */
package com.cyrorio.liketoknowit.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import androidx.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cyrorio.liketoknowit.HomeActivity;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.account.UserCredentialsValidator;
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException;
import com.cyrorio.liketoknowit.account.exceptions.InvalidPasswordException;
import com.cyrorio.liketoknowit.account.ui.viewmodels.SignInViewModel;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.api.ApiError;
import com.cyrorio.liketoknowit.api.ApiException;
import com.cyrorio.liketoknowit.app.AppConfig;
import com.cyrorio.liketoknowit.app.BaseActivity;
import com.cyrorio.liketoknowit.app.ViewTracking;
import com.cyrorio.liketoknowit.onboarding.OnboardingActivity;
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptance;
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceRepository;
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel;
import com.cyrorio.liketoknowit.utilities.AlertUtilities;
import com.cyrorio.liketoknowit.utilities.AndroidUtilities;
import com.cyrorio.liketoknowit.utilities.NetworkUtilities;
import com.cyrorio.liketoknowit.utilities.ToastFactory;
import com.cyrorio.liketoknowit.utilities.UIUtilities;
import com.cyrorio.liketoknowit.widgets.EmailField;
import com.cyrorio.liketoknowit.widgets.PasswordField;
import com.cyrorio.liketoknowit.widgets.SizeNotifierFrameLayout;

import timber.log.Timber;

public final class SignInActivity extends BaseActivity {

    /**
     * Returned by getTrackingName, so Amplitude properties read "page-login" and ViewTracking
     * records "login".
     */
    public static final String TRACKING_NAME = "login";

    /**
     * These view fields are assigned by SignInActivity_ViewBinding from the layout id in each
     * annotation.
     */
    @BindView(R.id.email_field)
    EmailField mEmailField;
    @BindView(R.id.password_field)
    PasswordField mPasswordField;
    @BindView(R.id.forgot_password_view)
    TextView mForgotPasswordView;
    @BindView(R.id.login_instagram_view)
    TextView mLoginInstagramView;
    @BindView(R.id.instagram_icon_view)
    ImageView mLoginInstagramIconView;
    @BindView(R.id.sign_in_button)
    Button mSignInButton;
    @BindView(R.id.sizeNotifierContent)
    SizeNotifierFrameLayout mSizeNotifierFrameLayout;

    /**
     * Obtained in onPostCreate, where its getUser data is observed once, so every login call, by
     * email or by code, reports through that same observer.
     */
    private SignInViewModel mSignInViewModel;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only sets the layout; listeners and observers are attached in onPostCreate, which runs
        // after onCreate has finished.
        setContentView(R.layout.sign_in_activity);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSignInButton.setOnClickListener(mOnClickListener);
        mForgotPasswordView.setOnClickListener(mOnClickListener);
        mLoginInstagramView.setOnClickListener(mOnClickListener);
        mLoginInstagramIconView.setOnClickListener(mOnClickListener);

        final LoginWatcher loginWatcher = new LoginWatcher();
        mEmailField.addTextChangedListener(loginWatcher);
        mPasswordField.addTextChangedListener(loginWatcher);
        mEmailField.setOnKeyListener(loginWatcher);
        mPasswordField.setOnKeyListener(loginWatcher);

        // The button starts disabled; LoginWatcher turns it on only once UserCredentialsValidator
        // accepts both fields.
        mSignInButton.setEnabled(false);
        mSignInViewModel = new ViewModelProvider(this).get(SignInViewModel.class);
        // Runs for each login result and first undoes the loading state and field lock set by
        // doLogin or onActivityResult, whatever the outcome. A null resource ends in the generic
        // API error alert.
        mSignInViewModel.getUser().observe(this, resource -> {

            hideLoading();
            UIUtilities.enableOrDisableViews(true, mEmailField, mPasswordField);

            if (resource != null) {
                if (resource.isSuccessful()) {
                    AmplitudeTrackingManager.incrementProperty("page-"
                            + getTrackingName(), 1);
                    AmplitudeTrackingManager.setProperty("last-page", "page-"
                            + getTrackingName());

                    // A user without a password goes to AddPasswordActivity. A user with one goes
                    // to OnboardingActivity when AppConfig says onboarding should show, and to
                    // HomeActivity otherwise.
                    Intent intent;
                    if (getCurrentUser().hasPassword()) {
                        if (AppConfig.shouldShowOnboarding(this)) {
                            AmplitudeTrackingManager.logEvent("/onboard/start");
                            intent = new Intent(this, OnboardingActivity.class);
                        } else {
                            intent = new Intent(this, HomeActivity.class);
                        }
                    } else {
                        intent = new Intent(this, AddPasswordActivity.class);
                    }
                    // EU users are held here until the policy status has been fetched; all others
                    // leave at once.
                    if (getCurrentUser().isInEU()) {
                        getPolicyAcceptance(intent);
                    } else {
                        leave(intent);
                    }
                } else {
                    handleApiError(resource.apiError);
                }
            } else {
                showApiErrorAlert(this, false);
            }
        });

        // Tapping outside the fields hides the keyboard and drops focus; returning false leaves
        // the touch unconsumed, so normal dispatch continues.
        findViewById(android.R.id.content).setOnTouchListener((v, event) -> {
            UIUtilities.hideSoftInputForView(SignInActivity.this);
            View current = getCurrentFocus();
            if (current != null) {
                current.clearFocus();
            }
            return false;
        });

        // Hide the Instagram login section while the soft keyboard is shown
        mSizeNotifierFrameLayout.setDelegate((keyboardHeight, isWidthGreater) -> {
            // The threshold is 50 dp converted to pixels for this screen, so a small height change
            // does not count as a keyboard. A keyboard height of zero shows the section again.
            boolean isShowKeyboard = keyboardHeight > AndroidUtilities.dp(50, SignInActivity.this);
            mLoginInstagramView.setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
            mLoginInstagramIconView.setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
            findViewById(R.id.left_line_view).setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
            findViewById(R.id.right_line_view).setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
            findViewById(R.id.textView3).setVisibility(isShowKeyboard ? View.GONE : View.VISIBLE);
        });

        // Records the navigation and marks "login" as the current view for later tracking.
        AmplitudeTrackingManager.trackNavigation(this.getClass(), "pushed-to");
        ViewTracking.setCurrentView(getTrackingName());
    }

    /**
     * Attaches the observer before calling getPolicyAcceptance so the fetched result is not
     * missed; the intent chosen in the user observer is carried through to leave.
     */
    private void getPolicyAcceptance(final Intent intent) {
        PolicyAcceptanceViewModel policyAcceptanceViewModel =
                new ViewModelProvider(this).get(PolicyAcceptanceViewModel.class);

        policyAcceptanceViewModel.getResult().observe(this, response -> {
            if (response != null) {
                // Only SUCCESS and ERROR act; any other status does nothing, and the observer
                // waits for a later value. A null response is treated like ERROR.
                switch (response.status) {
                    case SUCCESS:
                        processPolicyResponseReceived(intent, response.data);
                        break;
                    case ERROR:
                        processPolicyResponseNotReceived(intent);
                        break;
                }
            } else {
                processPolicyResponseNotReceived(intent);
            }
        });

        policyAcceptanceViewModel.getPolicyAcceptance();
    }

    /**
     * Stores the fetched policy state on the current user and records acceptance only if the user
     * has not accepted yet; it leaves without waiting for that update.
     */
    private void processPolicyResponseReceived(Intent intent, PolicyAcceptance data) {
        getCurrentUser().update(data);
        if (!getCurrentUser().hasAcceptedPolicies()) {
            setPolicyAcceptance();
            Timber.d("GDPR accepted in SignIn (retr SUCCESS)");
        }

        leave(intent);
    }

    /**
     * When the fetch fails or yields null, acceptance is recorded anyway and the user moves on.
     */
    private void processPolicyResponseNotReceived(Intent intent) {
        setPolicyAcceptance();
        Timber.d("GDPR accepted in SignIn (retr ERROR)");

        leave(intent);
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity,
     * so Back from the new screen does not return to sign-in.
     */
    private void leave(Intent intent) {
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Sends the acceptance update and only logs its outcome. Callers do not wait for it, and an
     * ERROR result is logged but neither retried nor shown.
     */
    private void setPolicyAcceptance() {
        PolicyAcceptanceRepository.get(this).updatePolicyAcceptance()
                .observe(this, resource -> {
                    if (resource != null) {
                        switch (resource.status) {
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
     * Maps the exception inside the error. Wrong credentials or a wrong password give the
     * incorrect-credentials alert, and an unknown account gives the sign-up offer. Anything else,
     * including a null error, gives the generic alert.
     */
    private void handleApiError(@Nullable ApiError apiError) {
        if (apiError != null) {
            final ApiException exception = apiError.getApiException();
            if (exception instanceof InvalidLoginCredentialsException || exception instanceof InvalidPasswordException) {
                showIncorrectUserCredentialsAlert();
            } else if (exception instanceof AccountDoesNotExistException) {
                showAccountDoesNotExistAlert();
            } else {
                showApiErrorAlert(this, false);
            }
        } else {
            showApiErrorAlert(this, false);
        }
    }

    /**
     * Reads both fields. Only when online does it lock the fields and show loading before asking
     * the view model, and the user observer undoes both. Offline, only a toast is shown and
     * nothing is locked.
     */
    private void doLogin() {
        final String email = mEmailField.getText().toString();
        final String password = mPasswordField.getText().toString();

        if (NetworkUtilities.isOnline(this)) {
            UIUtilities.hideSoftInputForView(this);
            UIUtilities.enableOrDisableViews(false, mEmailField, mPasswordField);

            showLoading();
            mSignInViewModel.doLogin(email, password);
        } else {
            ToastFactory.showNoNetworkConnection(SignInActivity.this);
        }
    }

    /**
     * One listener is shared by the four clickable views and dispatched by view id; the Instagram
     * text and icon both open the Instagram login.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.sign_in_button:
                doLogin();
                break;
            case R.id.login_instagram_view:
            case R.id.instagram_icon_view:
                showInstagramLogin();
                break;
            case R.id.forgot_password_view:
                showForgotPassword();
                break;
        }
    };

    private void showInstagramLogin() {
        // Request code 102 is what onActivityResult checks to recognise this result.
        startActivityForResult(new Intent(this, InstagramLoginActivity.class), 102);
    }

    private void showForgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    private void showSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        // Calling finish removes sign-in from the back stack, so Back from sign-up does not return
        // here.
        finish();
    }

    private void showIncorrectUserCredentialsAlert() {
        AlertDialog.Builder builder = AlertUtilities.newDialogBuilder(
                this, R.string.login_error, R.string.sorry_but_that_username_and_password_are_incorrect);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void showAccountDoesNotExistAlert() {
        AlertDialog.Builder builder = AlertUtilities.newDialogBuilder(
                this, R.string.new_to_like_to_know_it, R.string.this_email_is_not_registered);
        // The positive button offers sign-up instead of another attempt with the same email.
        builder.setPositiveButton(R.string.sign_up, (dialog, which) -> {
            dialog.dismiss();
            showSignUp();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Shown when the Instagram screen returns cancelled with a username. The two strings are
     * joined by a blank line, and the buttons offer sign-up, another Instagram login or cancel.
     */
    private void showAssociationDoesNotExistAlert(String username) {
        String message1 = getString(R.string.there_is_not_an_account_connected_to_X, username);
        String message2 = getString(R.string.sign_up_or_log_in);

        AlertDialog.Builder builder = AlertUtilities.newDialogBuilder(
                this, getString(R.string.not_registered), message1 + "\n\n" + message2);
        builder.setPositiveButton(R.string.sign_up, (dialog, which) -> {
            showSignUp();
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.use_a_different_account, (dialog, which) -> {
            showInstagramLogin();
            dialog.dismiss();
        });
        builder.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores any other request code and any result without data, so such results change
        // nothing on screen.
        if (requestCode == 102 && data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String code = data.getStringExtra("CODE");
                    // An empty or missing code does nothing. Otherwise this follows the same
                    // online check, lock and loading steps as doLogin, and the result arrives in
                    // the user observer.
                    if (!TextUtils.isEmpty(code)) {
                        if (NetworkUtilities.isOnline(this)) {
                            UIUtilities.hideSoftInputForView(this);
                            UIUtilities.enableOrDisableViews(false, mEmailField, mPasswordField);

                            showLoading();
                            mSignInViewModel.doLogin(code);
                        } else {
                            ToastFactory.showNoNetworkConnection(SignInActivity.this);
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    String username = data.getStringExtra("USERNAME");
                    Timber.d("username " + username);
                    // The username gets an @ prefix before it goes into the message, so abc
                    // becomes @abc; an empty one shows no alert.
                    if (!TextUtils.isEmpty(username)) {
                        username = "@" + username;
                        showAssociationDoesNotExistAlert(username);
                    }
                    break;
            }
        }
    }

    /**
     * Listens to both fields so the button state is always computed from the two current values,
     * whichever field changed.
     */
    private class LoginWatcher implements TextWatcher, View.OnKeyListener {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // Starts false and is applied in finally, so an exception from the validator leaves
            // the button disabled.
            boolean allowed = false;
            try {
                allowed = UserCredentialsValidator.allowNativeLogin(
                        mEmailField.getText().toString(), mPasswordField.getText().toString()
                );
            } catch (Exception e) {
                // Ignore
            } finally {
                mSignInButton.setEnabled(allowed);
            }
        }

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

            // Acts only on the Enter key's down event, so the matching up event cannot log in a
            // second time. It applies the same validator check that controls the button.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                try {
                    if (UserCredentialsValidator.allowNativeLogin(
                            mEmailField.getText().toString(), mPasswordField.getText().toString()
                    )) {
                        doLogin();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Returning false lets the field still handle the key itself.
            return false;
        }
    }

    @Override
    public String getTrackingName() {
        return TRACKING_NAME;
    }
}
