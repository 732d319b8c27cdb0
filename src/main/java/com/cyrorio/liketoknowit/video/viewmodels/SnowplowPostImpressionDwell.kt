package com.cyrorio.liketoknowit.video.viewmodels

/**
 * Tracks active, playing dwell on one media item until [dwellMs] is reached, for Snowplow
 * post impressions. Call [tick] on a regular interval (e.g. [tickMs]); when it returns `true`, fire
 * the event once for the current media item. Call [reset] when the media item changes.
 */
internal class SnowplowPostImpressionDwell(
  private val dwellMs: Long = DEFAULT_DWELL_MS,
  val tickMs: Long = DEFAULT_TICK_MS,
) {
  companion object {
    const val DEFAULT_DWELL_MS: Long = 1_000L
    const val DEFAULT_TICK_MS: Long = 200L
  }

  private var accumulatedMs: Long = 0L
  private var sentForCurrentMediaItem: Boolean = false

  fun reset() {
    accumulatedMs = 0L
    sentForCurrentMediaItem = false
  }

  /**
   * @return `true` exactly once per [reset] when total active play dwell for this item reaches
   *   [dwellMs].
   */
  fun tick(isActive: Boolean, isPlaying: Boolean): Boolean {
    // Paused or inactive ticks add nothing but keep earlier dwell.
    if (!isActive || !isPlaying) return false
    // Each tick adds a full tickMs whatever time really passed.
    accumulatedMs += tickMs
    // run sets the flag only after both checks pass, so true comes once per reset; with defaults
    // that is the fifth active tick (5 × 200 = 1000).
    return !sentForCurrentMediaItem && accumulatedMs >= dwellMs && run {
      sentForCurrentMediaItem = true
      true
    }
  }
}
