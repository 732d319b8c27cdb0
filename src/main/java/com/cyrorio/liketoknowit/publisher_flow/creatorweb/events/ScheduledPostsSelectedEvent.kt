package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

/**
 * Asks the home screen to show the creator's scheduled posts.
 */
class ScheduledPostsSelectedEvent
