package models

/**
 * The same record the create-post screens read (publisher_flow.createpost.ResponseMatch).
 */
typealias ResponseMatch = com.cyrorio.liketoknowit.publisher_flow.createpost.ResponseMatch
