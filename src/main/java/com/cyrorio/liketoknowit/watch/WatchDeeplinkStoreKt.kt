/*
 * Storage keys that stash and consume share for the four deeplink fields.
 */
package com.cyrorio.liketoknowit.watch

const val KEY_LOCATION = "watch_deeplink_location"

const val KEY_INTEREST = "watch_deeplink_interest"

const val KEY_POST_ID = "watch_deeplink_post_id"

const val KEY_CONTEXT = "watch_deeplink_context_json"
