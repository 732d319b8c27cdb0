package com.cyrorio.liketoknowit.feed.delegates

/**
 * A page of the feed container (the following feed or the suggested tabs).
 */
interface IFeedFragment
