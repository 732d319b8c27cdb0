/*
 * Renders an onboarding screen that asks the user to allow push notifications and decides when the
 * onboarding flow may move on. The "turn on" button either finishes at once or launches the system
 * permission request. The request's result goes to a callback that either finishes or sends the
 * user to the app's notification settings. Two remembered flags, shared by that callback and a
 * lifecycle observer, hold completion back until the host has been stopped and then resumed. The
 * benefit rows and the activity lookup are small private helpers used only by the main composable.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Primer shown before the system `POST_NOTIFICATIONS` dialog.
 *
 *  - `onComplete` fires only after the permission request resolves, or after "Maybe later".
 *  - API < 33 or an already granted permission: finishes immediately (no OS dialog).
 *  - Denied without a rationale to show: opens the app notification settings and waits until
 *    the host returns to `RESUMED` (after a prior `STOPPED`) before finishing.
 */
@Composable
fun PushPrimerComposable(onComplete: () -> Unit) {
    val context = LocalContext.current
    // Tracks whether the user has been routed to the system Settings screen after a denial.
    // Used to keep `onComplete` from firing until the user has actually returned from Settings.
    val awaitingSettingsReturn = remember { mutableStateOf(false) }
    // Set once the host has been stopped while Settings is shown.
    val needsForegroundReturn = remember { mutableStateOf(false) }

    // A denial with no rationale to show sends the user to the notification settings instead.
    val onPermissionResult = remember(context, onComplete) {
        { granted: Boolean ->
            if (granted) {
                // A granted permission leaves nothing to wait for, so the flow finishes straight
                // from the result callback.
                onComplete()
            } else {
                // The rationale check needs an Activity, so the composition context is unwrapped
                // first; when no Activity is found, canStillShowDialog is false and the settings
                // path is taken.
                val activity = context.findHostActivity()
                val canStillShowDialog = activity != null &&
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                // A true rationale means the system dialog can still be shown on a later request,
                // so the flow finishes here without leaving the app.
                if (canStillShowDialog) {
                    onComplete()
                } else {
                    // The flag is set before Settings is started, so the ON_STOP that follows the
                    // launch is seen by the observer while the flag is already true.
                    awaitingSettingsReturn.value = true
                    // No onComplete here: finishing is left to the ON_RESUME branch of the
                    // lifecycle observer below.
                    openAppNotificationSettings(context)
                }
            }
        }
    }

    // The launcher is registered during composition rather than inside onClick, and every
    // permission result is delivered to onPermissionResult.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        onPermissionResult
    )

    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the flag's value, so the observer is removed and added again each
    // time the flag flips. The observer reads both flags through their state objects, so it sees
    // their current values.
    DisposableEffect(lifecycleOwner, awaitingSettingsReturn.value) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A stop only counts while awaiting a return from Settings, so leaving the app
                // before any denial does not arm completion.
                Lifecycle.Event.ON_STOP -> {
                    if (awaitingSettingsReturn.value) {
                        needsForegroundReturn.value = true
                    }
                }
                // Both flags are needed, so a resume with no stop before it is ignored. For
                // example: denial sets the first flag, Settings covers the host, ON_STOP sets the
                // second flag, the user comes back, and ON_RESUME calls onComplete.
                Lifecycle.Event.ON_RESUME -> {
                    if (awaitingSettingsReturn.value && needsForegroundReturn.value) {
                        // Both flags are cleared before onComplete, so a later resume of the same
                        // host cannot complete a second time.
                        awaitingSettingsReturn.value = false
                        needsForegroundReturn.value = false
                        onComplete()
                    }
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps an old observer from firing after the screen
        // leaves composition or after the keys change.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(40.dp))

            Text(
                stringResource(R.string.push_primer_title),
                style = ltkThemeTypography.headlineSmall,
                color = RunwayColors.baseGreyBlue800,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().UiTracking("lbl_push_primer_title")
            )
            Text(
                stringResource(R.string.push_primer_subtitle),
                style = ltkThemeTypography.bodyMedium,
                color = RunwayColors.baseGreyBlue700,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
            )

            Spacer(modifier = Modifier.height(28.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Three rows share one icon-and-label layout, spaced 12dp apart by the enclosing
                // column.
                PushPrimerBenefit(R.drawable.ic_heart_empty_like_vector, R.string.push_primer_benefit_creators)
                PushPrimerBenefit(R.drawable.ic_notification_vector, R.string.push_primer_benefit_trends)
                PushPrimerBenefit(R.drawable.ic_shop_vector, R.string.push_primer_benefit_sales)
            }

            // The weighted spacer takes whatever height the content above leaves, which pushes
            // both buttons to the bottom of the column.
            Spacer(modifier = Modifier.weight(1f))

            LTKButton(
                text = stringResource(R.string.push_primer_turn_on),
                onClick = {
                    // Below API 33 there is no runtime notification permission to request.
                    when {
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> onComplete()
                        // An already granted permission finishes without a request; only the else
                        // branch reaches the system dialog and then onPermissionResult.
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) == PackageManager.PERMISSION_GRANTED -> onComplete()
                        else -> permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("btn_push_primer_turn_on"),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Large,
                shape = LTKButtonShape.Pill
            )

            // "Maybe later" calls onComplete directly and never touches the permission or either
            // settings flag.
            LTKButton(
                text = stringResource(R.string.push_primer_maybe_later),
                onClick = onComplete,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .UiTracking("btn_push_primer_maybe_later"),
                style = LTKButtonStyle.NeutralStrong,
                size = LTKButtonSize.Large
            )

            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Draws one 64dp bordered row with an icon and a label, both taken from resource ids. The icon has
 * no content description, so the label alone carries the meaning for accessibility services.
 */
@Composable
private fun PushPrimerBenefit(iconRes: Int, labelRes: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(8.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            tint = RunwayColors.baseGreyBlue700,
            modifier = Modifier
                .padding(start = 16.dp)
                .size(24.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            stringResource(labelRes),
            style = ltkThemeTypography.bodyMedium,
            color = RunwayColors.baseGreyBlue700
        )
    }
}

/**
 * Walks the ContextWrapper chain through baseContext until it reaches an Activity. It returns null
 * when the chain ends at a context that is neither a wrapper nor an Activity.
 */
private fun Context.findHostActivity(): Activity? {
    var c: Context = this
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/**
 * Opens the system notification settings for this app via `ACTION_APP_NOTIFICATION_SETTINGS`
 * with the app package extra.
 */
private fun openAppNotificationSettings(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity,
    // which is the case whenever findHostActivity returns null.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
