package com.cyrorio.liketoknowit.hashtags

/**
 * Bus event of the older deep-link router: show the hashtag [hashtag] (empty: the hashtag list).
 */
class HashtagSelected(val hashtag: String = "")
