package models.createpost.response

/**
 * The create/update post responses carry the same post record as models.Post.
 */
typealias Post = models.Post
