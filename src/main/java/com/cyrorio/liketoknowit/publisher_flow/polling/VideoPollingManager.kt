package com.cyrorio.liketoknowit.publisher_flow.polling

/**
 * Delay between status fetches while polling.
 */
private const val FETCH_INTERVAL_SECONDS = 10L
/**
 * Cap on polling rounds; at 10 seconds each, 180 rounds is about 30 minutes.
 */
private const val TOO_MANY_ENDLESS_LOOPS = 180
