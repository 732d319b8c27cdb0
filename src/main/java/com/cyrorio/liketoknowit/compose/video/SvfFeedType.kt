package com.cyrorio.liketoknowit.compose.video

/**
 * Feed layout mode for an SVF card.
 *
 * - [HVF] Horizontal video feed (full-screen)
 * - [VVF] Vertical video feed (full-screen)
 * - [LIST] List-mode card
 * - [SINGLE] List-mode card
 */
enum class SvfFeedType {
  /**
   * HVF and VVF count as full-screen; LIST and SINGLE count as list mode.
   */
  HVF,
  VVF,
  LIST,
  SINGLE,
}
