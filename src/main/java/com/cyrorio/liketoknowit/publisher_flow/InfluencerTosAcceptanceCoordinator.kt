/*
 * Process-wide state that coordinates influencer data fetches with terms-of-service acceptance.
 * tryStartInfluencerFetch and endInfluencerFetch bracket a fetch under a lock and refuse a
 * non-forced start while another fetch runs or while the unsigned-terms flag is set. Response
 * headers supply an acceptance URI. openTermsAcceptanceCustomTab opens that URI once, then
 * discards it, and sets a one-shot flag that consumeRefetchInfluencerDataOnHomeResume reads and
 * clears.
 */
package com.cyrorio.liketoknowit.publisher_flow

import android.app.Activity
import android.net.Uri
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.utilities.webview.CustomTabActivityHelper
import com.cyrorio.liketoknowit.utilities.webview.WebViewFallback
import okhttp3.Headers
import retrofit2.Response
import timber.log.Timber

/**
 * Coordinates influencer data fetches with terms-of-service acceptance, using the acceptance URI
 * taken from API response headers.
 */
object InfluencerTosAcceptanceCoordinator {

  /**
   * Guards the check and set of inFlightInfluencerFetch so two callers cannot both start a fetch.
   */
  private val influencerFetchLock = Any()

  /**
   * These flags are volatile because some are written outside the lock and must be seen by other
   * threads.
   */
  @Volatile private var suppressInfluencerDataFetchUntilTosResolved = false
  @Volatile private var inFlightInfluencerFetch = false
  @Volatile private var pendingAcceptanceUriString: String? = null
  @Volatile private var refetchInfluencerDataAfterNextHomeResume = false

  /**
   * With forceRefresh true this always returns true and marks a fetch in flight; with false it
   * returns false when suppressed or busy. A caller that gets true must call endInfluencerFetch.
   */
  fun tryStartInfluencerFetch(forceRefresh: Boolean): Boolean = synchronized(influencerFetchLock) {
    if (suppressInfluencerDataFetchUntilTosResolved && !forceRefresh) {
      false
    } else if (!forceRefresh && inFlightInfluencerFetch) {
      false
    } else {
      inFlightInfluencerFetch = true
      true
    }
  }

  fun endInfluencerFetch() {
    synchronized(influencerFetchLock) {
      inFlightInfluencerFetch = false
    }
  }

  fun markUnsignedTosPending() {
    suppressInfluencerDataFetchUntilTosResolved = true
  }

  fun clearUnsignedTosPending() {
    suppressInfluencerDataFetchUntilTosResolved = false
  }

  /** Saves the acceptance URI from the headers for the Custom Tab. */
  fun captureFromApiResponseHeaders(headers: Headers?) {
    val uri = ApiException.unsignedTosAcceptanceUriStringFromHeaders(headers)
    // Overwritten even with null, so a response without the header clears a URI captured earlier.
    pendingAcceptanceUriString = uri
    if (uri != null) {
      Timber.d("InfluencerTosAcceptanceCoordinator: captured TOS acceptance URI from headers")
    }
  }

  /** Captures the acceptance URI from a response's headers; null responses are ignored. */
  fun captureFromHttpResponse(response: Response<*>?) {
    response ?: return
    captureFromApiResponseHeaders(response.headers())
  }

  /**
   * A missing or blank URI falls back to a fixed login page.
   */
  private fun uriForCustomTabOrFallback(): Uri =
      pendingAcceptanceUriString?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
          ?: Uri.parse("https://auth.login.example/login")

  private fun markExpectingReturnFromTermsBrowser() {
    refetchInfluencerDataAfterNextHomeResume = true
  }

  fun consumeRefetchInfluencerDataOnHomeResume(): Boolean {
    // Returns true at most once for each terms tab that was opened.
    if (!refetchInfluencerDataAfterNextHomeResume) return false
    refetchInfluencerDataAfterNextHomeResume = false
    return true
  }

  private fun clearPendingAcceptanceUri() {
    pendingAcceptanceUriString = null
  }

  fun openTermsAcceptanceCustomTab(activity: Activity?, title: String?) {
    if (activity == null) return
    // Set before the tab opens so the next home resume sees the flag and refetches.
    markExpectingReturnFromTermsBrowser()
    CustomTabActivityHelper.openCustomTab(
        activity,
        uriForCustomTabOrFallback(),
        title,
        WebViewFallback(),
    )
    // Cleared after opening, so later opens use the fallback unless headers supply a new URI.
    clearPendingAcceptanceUri()
  }
}
