package com.cyrorio.liketoknowit.publisher_flow.postsinprocess.events

/**
 * Asks the home screen to show the creator's posts in process (active uploads).
 */
class PostsInProcessSelectedEvent
