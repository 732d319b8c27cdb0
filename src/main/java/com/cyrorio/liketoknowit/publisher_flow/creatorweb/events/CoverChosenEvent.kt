package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

import android.net.Uri

/**
 * The cover image chosen for a video post.
 */
class CoverChosenEvent(val uri: Uri)
