package com.cyrorio.liketoknowit.feed.following.delegates

/** The feed container that the following feed tells to fire its pending events. */
typealias FeedEventDelegate = com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.FeedEventDelegate
