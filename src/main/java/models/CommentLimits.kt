package models

/**
 * The same record the create-post screens read (publisher_flow.createpost.CommentLimits).
 */
typealias CommentLimits = com.cyrorio.liketoknowit.publisher_flow.createpost.CommentLimits
