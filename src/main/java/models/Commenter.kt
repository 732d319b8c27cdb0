package models

/**
 * The same record the create-post screens read (publisher_flow.createpost.Commenter).
 */
typealias Commenter = com.cyrorio.liketoknowit.publisher_flow.createpost.Commenter
