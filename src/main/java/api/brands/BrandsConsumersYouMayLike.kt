/*
 * Fetches suggested consumers through the Brands receiver's api and logs decoding failures through
 * its repo's console logger. It then wraps the result in a response object marked as coming from
 * the API.
 */
package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException

// Held out (deps/holdout.txt): BrandsApi has no consumersYouMayLike request and the CachePolicy
// type is missing; this member of another version of Brands waits for them.

/**
 * cachePolicy is accepted but never passed on, so it has no effect on this request.
 */
suspend fun Brands.consumersYouMayLike(
    count: String,
    cachePolicy: CachePolicy? = null
): ResponseDataObject<String> {
    // Only SerializationException is caught; any other exception from the network call
    // propagates out of this suspend function to the caller.
    val brands = try {
        api.brandsApi.consumersYouMayLike(count)
    } catch (error: SerializationException) {
        // The log line carries the exception's message, so a failed decode shows in the console
        // even though the caller sees only null data.
        repo.onConsoleLog.invoke(
            "Brand Users: ",
            "Unable to fetch consumers you may like: ${error.message}",
        )
        null
    }
    // Always reports Ok and 200 even when data is null after a caught serialization error, so
    // null data is the only failure signal here.
    return ResponseDataObject(
        responseCode =  ResponseCode.Ok,
        responseDataSource =  ResponseDataSource.api,
        data = brands,
        statusCode = 200 //since there is no api error
    )
}
