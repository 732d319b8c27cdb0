/*
 * Lists the nine notification categories used to tag notifications.
 */
package com.cyrorio.liketoknowit.notify

enum class NotifyType {
    GENERIC,
    RETAILER,
    PROFILE,
    END_OF_CONTENT,
    ACTIVITIES,
    INFLUENCER,
    RECENTLY_SHOPPED,
    RECOMMENDED,
    MORE_CONTENT
}
