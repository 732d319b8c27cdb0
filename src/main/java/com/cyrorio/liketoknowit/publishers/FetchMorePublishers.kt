package com.cyrorio.liketoknowit.publishers

/**
 * Bus event: the creators row of the feed scrolled near its end, load the next portion.
 */
class FetchMorePublishers
