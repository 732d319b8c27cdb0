/*
 * Renders the Watch tab as a black full-screen box. Depending on WatchTabRootVM state it shows a
 * logo loader, error text, the vertical video pager or empty-state text, with the filter tab row
 * pinned above the content. A keyed effect follows the nested creator and video flows to send view
 * tracking for the feed's first post. A "near you" intro dialog leads to a location permission
 * request. If any permission is granted, the feed reloads and the device location settings are
 * checked, and a resolvable failure launches the system dialog that asks to turn location on.
 */
package com.cyrorio.liketoknowit.compose.watch

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.union
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.HideSystemUI
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.video.ui.VerticalVideoPagerScreen
import com.cyrorio.liketoknowit.watch.WatchTabRootVM
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.emitAll
import timber.log.Timber

/**
 * Interval in milliseconds for the location request built only to check device settings (10_000 is
 * 10 seconds).
 */
private const val WATCH_LOCATION_REQUEST_INTERVAL_MS = 10_000L

@Composable
fun WatchScreen(state: WatchTabRootVM) {
  val context = LocalContext.current

  LaunchedEffect(Unit) { }

  // Sends one view-tracking event for each distinct first post of the feed.
  LaunchedEffect(state) {
    // Each transformLatest cancels its inner collection when its upstream emits again. So a new
    // snapshot or a new creator list stops following the old first creator's videos. Blank ids are
    // dropped before distinctUntilChangedBy, so re-emitting the same first post (id "a", then "a")
    // tracks once.
    state.swipeVideoFeedViewModel.allCreatorsVideos
      .filterNotNull()
      .transformLatest { allCreators -> emitAll(allCreators.creators) }
      .mapNotNull { creatorList -> creatorList.firstOrNull() }
      .transformLatest { firstCreator -> emitAll(firstCreator.videos) }
      .mapNotNull { videoList -> videoList.firstOrNull()?.post }
      .filter { post -> !post.id.isNullOrBlank() }
      .distinctUntilChangedBy { post -> post.id }
      .collect { post ->
        Eventing.viewTracking(
          "/page/full-bleed-video",
          post.toLegacyLtkWithPublisher(),
          post.id,
          0,
        )
      }
  }

  // Launcher for the system location-settings resolution dialog. Its result is not read here.
  val locationSystemDialogLauncher =
    rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { }

  // The result map has one entry per requested permission, so granting only coarse location still
  // passes the any { it } check.
  val locationPermissionLauncher =
    rememberLauncherForActivityResult(
      ActivityResultContracts.RequestMultiplePermissions(),
    ) { grantResults ->
      val anyGranted = grantResults.values.any { it }
      // When every permission is denied, nothing happens: no reload and no settings check.
      if (anyGranted) {
        state.reloadFeed()
        promptToEnableDeviceLocationIfOff(
          context = context,
          launcher = locationSystemDialogLauncher,
        )
      }
    }

  // SystemUI hide should be applied once per screen lifecycle.
  DisposableEffect(Unit) {
    // The window is only reachable when the composition context is an Activity itself. Any other
    // context skips hiding.
    if (context is Activity) {
      HideSystemUI.hideSystemUI(context.window, autoHideHandler = false)
    }
    onDispose { }
  }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(Color.Black)
      .testTag("watch_tab_screen")
      .UiTracking(
        testTag = "watch_tab_screen",
        trackingAttrs = mapOf("componentName" to "WatchScreen", "pageViewCompName" to "WatchScreen"),
      ),
  ) {
    Box(modifier = Modifier.fillMaxSize()) {
      // Branch order sets priority: loading wins over error, and error wins over content. A null
      // snapshot, a null creator list or an empty one falls through to the empty-state text.
      when {
        state.isLoading.value -> {
          // Logo loader over a black background.
          CenterScreenLtkLogoComposable(
            true,
            Color.Transparent,
            "LTK_logo_loader_white.json",
            false,
            3f,
          ) {
            Modifier
              .fillMaxSize()
              .background(Color.Black)
          }
        }
        state.loadError.value -> {
          Text(
            text = stringResource(R.string.watch_error_state),
            color = Color.White,
            modifier = Modifier
              .align(Alignment.Center)
              .padding(24.dp),
          )
        }
        // The == true comparison turns a null at any step of the chain into false.
        state.swipeVideoFeedViewModel.allCreatorsVideos.value
          ?.creators
          ?.value
          ?.isNotEmpty() == true -> {
          VerticalVideoPagerScreen(
            state.swipeVideoFeedViewModel,
            state.swipeVideoFeedViewModel.videoContent.screenController,
            Modifier.fillMaxSize(),
          )
        }
        else -> {
          Text(
            text = stringResource(R.string.watch_empty_state),
            color = Color.White,
            modifier = Modifier
              .align(Alignment.Center)
              .padding(24.dp),
          )
        }
      }
    }
    // Reading these state values during composition makes the tab row recompose when the filters
    // or the selection change.
    val filters = state.filters.value
    val selected = state.selectedFilterIndex.intValue

    // Placed after the content box and given zIndex 1 so it draws over the pager. The inset
    // padding applies only to the top edge, keeping the row below the status bar and any display
    // cutout.
    WatchFilterTabRow(
      filters = filters,
      selectedIndex = selected,
      onSelect = state::onFilterSelected,
      modifier = Modifier
        .zIndex(1f)
        .align(Alignment.TopCenter)
        .fillMaxWidth()
        .windowInsetsPadding(
          WindowInsets.statusBars
            .union(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Top),
        )
        .padding(start = 8.dp, top = 12.dp, end = 8.dp),
    )
  }

  // Dismissing the dialog and "Not now" both call dismissNearYouIntro. Continue also dismisses
  // before requesting permissions.
  if (state.showNearYouIntro.value) {
    AlertDialog(
      onDismissRequest = { state.dismissNearYouIntro() },
      confirmButton = {
        LTKButton(
          text = stringResource(R.string.watch_continue),
          onClick = { requestLocationPermission(state, locationPermissionLauncher) },
          style = LTKButtonStyle.Text,
        )
      },
      dismissButton = {
        LTKButton(
          text = stringResource(R.string.watch_not_now),
          onClick = { state.dismissNearYouIntro() },
          style = LTKButtonStyle.Text,
        )
      },
      title = { Text(text = stringResource(R.string.watch_near_you_intro_title)) },
      text = { Text(text = stringResource(R.string.watch_near_you_intro_body)) },
    )
  }
}

/**
 * Builds a high-accuracy request with the interval above and asks the settings client whether
 * current device settings satisfy it. setAlwaysShow(true) is set on the settings request.
 */
private fun promptToEnableDeviceLocationIfOff(
  context: Context,
  launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
  val locationRequest =
    LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, WATCH_LOCATION_REQUEST_INTERVAL_MS)
      .build()
  val settingsRequest =
    LocationSettingsRequest.Builder()
      .addLocationRequest(locationRequest)
      .setAlwaysShow(true)
      .build()
  val client = LocationServices.getSettingsClient(context)
  // Only the failure path is handled. A successful check means the settings already fit and
  // nothing is shown.
  client.checkLocationSettings(settingsRequest).addOnFailureListener { e ->
    promptToEnableDeviceLocationIfOff(launcher, e)
  }
}

/**
 * Turns a failed settings check into the system resolution dialog when the exception allows it.
 */
private fun promptToEnableDeviceLocationIfOff(
  launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
  exception: Exception,
) {
  // Only a ResolvableApiException carries a resolution intent. Any other exception is logged and
  // the prompt is skipped.
  val resolvable = exception as? ResolvableApiException
  if (resolvable == null) {
    Timber.w(exception, "ANDROID-1353: LocationSettings check non-resolvable; skipping")
    return
  }
  try {
    // Wraps the resolution's IntentSender for the StartIntentSenderForResult launcher.
    launcher.launch(IntentSenderRequest.Builder(resolvable.resolution.intentSender).build())
  } catch (e: IntentSender.SendIntentException) {
    Timber.w(e, "ANDROID-1353: LocationSettings resolution failed")
  }
}

// Dismisses the intro and requests location permissions.
private fun requestLocationPermission(
  state: WatchTabRootVM,
  locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
): Unit {
  // Dismissing first removes the intro dialog before the system permission prompt appears.
  state.dismissNearYouIntro()
  // Asking for both fine and coarse lets the user choose approximate location, which still counts
  // as granted in the callback.
  locationPermissionLauncher.launch(
    arrayOf(
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION,
    ),
  )
}
