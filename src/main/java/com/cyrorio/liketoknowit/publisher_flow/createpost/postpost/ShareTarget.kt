/*
 * A plain enum carrying no data; sharing code switches on the entry.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

/**
 * Social network a post is shared to after publishing.
 */
enum class ShareTarget {
    INSTAGRAM,
    PINTEREST,
    FACEBOOK,
    X,
    SNAPCHAT
}
