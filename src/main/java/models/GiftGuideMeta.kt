package models

import kotlinx.serialization.Serializable

/**
 * The next field defaults to empty, so a payload without it decodes to empty rather than null.
 */
@Serializable
data class GiftGuideMeta(
    val next: String? = "",
);
