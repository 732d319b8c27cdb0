package models

/**
 * How a profile is followed; the same enum the follower screens use (sent as "user" / "auto").
 */
typealias FollowType = com.cyrorio.liketoknowit.publishers.followers.FollowType
