package com.cyrorio.liketoknowit.publisher_flow.createpost.delegates

/**
 * Marks the activity that hosts the creator's posting flow.
 */
interface InfluencerDelegate
