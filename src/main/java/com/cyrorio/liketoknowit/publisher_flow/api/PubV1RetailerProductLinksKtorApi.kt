/*
 * Sends an authorized JSON POST that creates a retailer product link and decodes the reply. The
 * request is encoded with the shared getFormat() serializer and posted to a URL that endpoint
 * builds from baseUrl. The trimmed response text is decoded back with the same format. Both the
 * HTTP client and the base URL can be injected through the constructor.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import api.pubv1.ApiRequestCreateRetailerProductLink
import api.pubv1.ApiResponseRetailerProductLink
import common.getFormat
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent

class PubV1RetailerProductLinksKtorApi(
    private val httpClient: HttpClient = PubV1RetailerProductLinksHttpClientFactory.create(),
    private val baseUrl: String =
        "https://prod-api-gateway.example/api/pub/v1/",
) {

    suspend fun createRetailerProductLink(
        authorization: String,
        request: ApiRequestCreateRetailerProductLink,
    ): ApiResponseRetailerProductLink? {
        val response = httpClient.post(endpoint("products/retailer_product_links/")) {
            header("Authorization", authorization)
            setBody(
                TextContent(
                    getFormat().encodeToString(ApiRequestCreateRetailerProductLink.serializer(), request),
                    ContentType.Application.Json,
                )
            )
        }

        val payload = response.bodyAsText().trim()
        // A blank body or a literal JSON null returns null instead of reaching the decoder.
        if (payload.isEmpty() || payload == "null") {
            return null
        }
        return getFormat().decodeFromString(ApiResponseRetailerProductLink.serializer(), payload)
    }

    private fun endpoint(path: String): String {
        // Trimming both sides leaves exactly one slash at the join, so ".../pub/v1/" plus
        // "products/retailer_product_links/" gives ".../pub/v1/products/retailer_product_links/".
        val normalizedBase = baseUrl.trimEnd('/')
        val normalizedPath = path.trimStart('/')
        return "${normalizedBase}/${normalizedPath}"
    }
}
