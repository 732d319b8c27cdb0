package models

/**
 * The same record the create-post screens read (publisher_flow.createpost.CommentCount).
 */
typealias CommentCount = com.cyrorio.liketoknowit.publisher_flow.createpost.CommentCount
