package models

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from serialized input; only id is required, and timestamps
 * fall back to 0 when missing.
 */
@Serializable
data class SalesBannerSnapshot(
    val id: String,
    val type: String = "",
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val url: String? = null,
    val style: String? = null,
    val buttonText: String? = null,
    val cardColor: String? = null,
    val feedType: String = "sales_banner",
    val createdAtMs: Long = 0L,
    val expiresAtMs: Long = 0L,
    val persistedAtMs: Long = 0L,
    val extras: Map<String, String> = emptyMap()
)
