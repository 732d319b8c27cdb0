package com.cyrorio.liketoknowit.braze

/**
 * Attempt counts 0, 1 and 2 allow warming; at 3 upgrade recovery stops.
 */
private const val CONSUMER_BANNER_UPGRADE_RECOVERY_MAX_ATTEMPTS = 3

/** Trimmed, non-blank Braze user id, or null. */
fun consumerBannerRecoveryUserId(sigilId: String?): String? =
    sigilId?.trim()?.takeIf { it.isNotEmpty() }

/** Returns the numeric second segment of a Firebase mobile_sdk_app_id as the push sender id, or an empty string. */
fun parseBrazeSenderIdFromMobileSdkAppId(mobileSdkAppId: String): String {
    // For "1:123456:android:abc" the second segment is "123456"; fewer than two segments gives an
    // empty string.
    val parsed = mobileSdkAppId.split(":").getOrNull(1)?.trim().orEmpty()
    // Any non-digit character, including a sign or inner space, rejects the whole segment and
    // yields an empty string.
    return parsed.takeIf { it.isNotEmpty() && it.all { c -> c.isDigit() } }.orEmpty()
}

/**
 * Both the publisher flag and the self-declared creator flag must be true.
 */
fun isActiveCreatorBrazeSession(isPublisherById: Boolean, isCheckedIAmACreator: Boolean): Boolean =
    isPublisherById && isCheckedIAmACreator

/** Consumer snapshots are warmed after an upgrade when a Creator session has none persisted and attempts remain. */
fun shouldWarmConsumerBannersAfterUpgrade(
    isPackageUpgrade: Boolean,
    isActiveCreatorSession: Boolean,
    hasPersistedSnapshots: Boolean,
    recoveryAttemptCount: Int,
): Boolean =
    isPackageUpgrade &&
        isActiveCreatorSession &&
        !hasPersistedSnapshots &&
        recoveryAttemptCount < CONSUMER_BANNER_UPGRADE_RECOVERY_MAX_ATTEMPTS
