/*
 * Holds one persisted sales banner as a serializable record, checks whether it has passed a
 * fourteen-day age limit, and converts a list of such records to and from a string through the
 * shared format instance.
 */
package models

import kotlinx.serialization.Serializable
import common.format
import kotlin.time.Clock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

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

/**
 * Fourteen days in milliseconds, 1,209,600,000.
 */
const val SALES_BANNER_SNAPSHOT_MAX_AGE_MS: Long = 14L * 24 * 60 * 60 * 1000

/**
 * A persistedAtMs of zero or less never counts as too old; otherwise an age of exactly
 * 1,209,600,000 ms still passes, since the comparison is strict.
 */
fun SalesBannerSnapshot.isTooOld(nowMs: Long = Clock.System.now().toEpochMilliseconds()): Boolean =
    persistedAtMs > 0 && (nowMs - persistedAtMs) > SALES_BANNER_SNAPSHOT_MAX_AGE_MS

private val salesBannerSnapshotListSerializer = ListSerializer(SalesBannerSnapshot.serializer())

fun encodeSalesBannerSnapshots(snapshots: List<SalesBannerSnapshot>): String =
    format.encodeToString(salesBannerSnapshotListSerializer, snapshots)

/**
 * Malformed input throws from the decoder instead of yielding an empty list.
 */
fun decodeSalesBannerSnapshots(raw: String): List<SalesBannerSnapshot> =
    format.decodeFromString(salesBannerSnapshotListSerializer, raw)
