package common

import kotlinx.serialization.Serializable

/**
 * Response of GET sales/: the sales running on the requested date.
 */
@Serializable
class AvailableSales(
    var sales: List<Sales>? = listOf(),
)
