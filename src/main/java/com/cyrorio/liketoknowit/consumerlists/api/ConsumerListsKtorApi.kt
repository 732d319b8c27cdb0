/*
 * Wraps the consumer lists HTTP endpoints. Each call builds a path under the base URL and passes
 * the caller's authorization value through verbatim as the Authorization header. Request DTOs are
 * sent as Gson-serialized JSON. Calls that return data read the whole response body as text and
 * parse it into the given class with the same Gson instance, while removeItem, updateList and
 * deleteList discard the response. Most calls, reads included, go over POST with a body; only
 * getList uses GET.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.Gson
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent

/**
 * Consumer Lists API client on Ktor, sending and reading JSON bodies through Gson.
 */
class ConsumerListsKtorApi(
    private val httpClient: HttpClient = ConsumerListsHttpClientFactory.create(),
    private val baseUrl: String = "https://api-gateway.example/api/lists/",
    private val gson: Gson = ConsumerListsGson,
) {

    /**
     * Removes every trailing slash from the base before adding one, so a base ending in "/lists/"
     * with path "v1/lists" gives ".../lists/v1/lists" rather than a double slash.
     */
    private fun endpoint(path: String): String =
        baseUrl.trimEnd('/') + "/$path"

    /**
     * Shared by every POST call that returns data: it serializes the body, sends it, and parses
     * the full response text into responseClass.
     */
    private suspend fun <T : Any> postJson(
        authorization: String,
        path: String,
        body: Any,
        responseClass: Class<T>,
    ): T {
        val response = httpClient.post(endpoint(path)) {
            header(HttpHeaders.Authorization, authorization)
            // Wrapping the Gson string in TextContent sends it as the raw body with a JSON content
            // type.
            setBody(TextContent(gson.toJson(body), ContentType.Application.Json))
        }
        val text = response.bodyAsText()
        return gson.fromJson(text, responseClass)
    }

    private suspend fun <T : Any> getJson(
        authorization: String,
        path: String,
        responseClass: Class<T>,
    ): T {
        val response = httpClient.get(endpoint(path)) {
            header(HttpHeaders.Authorization, authorization)
        }
        val text = response.bodyAsText()
        return gson.fromJson(text, responseClass)
    }

    /**
     * Like postJson, but the response is neither read nor parsed, so the caller gets no result
     * back.
     */
    private suspend fun postEmpty(authorization: String, path: String, body: Any) {
        httpClient.post(endpoint(path)) {
            header(HttpHeaders.Authorization, authorization)
            setBody(TextContent(gson.toJson(body), ContentType.Application.Json))
        }
    }

    /**
     * Sends the same JSON body as postEmpty but with the PUT method.
     */
    private suspend fun putEmpty(authorization: String, path: String, body: Any) {
        httpClient.put(endpoint(path)) {
            header(HttpHeaders.Authorization, authorization)
            setBody(TextContent(gson.toJson(body), ContentType.Application.Json))
        }
    }

    internal suspend fun addItem(authorization: String, body: AddItemRequestBodyDto): AddItemResponseDto =
        postJson(authorization, "v1/lists/items", body, AddItemResponseDto::class.java)

    suspend fun removeItem(authorization: String, body: RemoveItemRequestBodyDto) {
        postEmpty(authorization, "v1/lists/items/remove", body)
    }

    suspend fun getItemsForUser(
        authorization: String,
        body: GetItemsForUserRequestBodyDto,
    ): GetItemsForUserResponseEnvelope =
        postJson(authorization, "v1/lists/items/user", body, GetItemsForUserResponseEnvelope::class.java)

    internal suspend fun checkItemsSaved(
        authorization: String,
        body: CheckItemsSavedRequestBodyDto,
    ): CheckItemsSavedResponseDto =
        postJson(authorization, "v1/lists/items/saved", body, CheckItemsSavedResponseDto::class.java)

    suspend fun getListsForItem(
        authorization: String,
        body: GetListsForItemRequestBodyDto,
    ): GetListsForItemResponseDto =
        postJson(authorization, "v1/lists/items/lists_for_item", body, GetListsForItemResponseDto::class.java)

    suspend fun createList(authorization: String, body: CreateListRequestBodyDto): CreateListResponseEnvelope =
        postJson(authorization, "v1/lists", body, CreateListResponseEnvelope::class.java)

    suspend fun updateList(
        authorization: String,
        listId: String,
        body: UpdateListRequestBodyDto,
    ) {
        // The list id goes into the path, and the body holds only the fields to change.
        putEmpty(authorization, "v1/lists/$listId", body)
    }

    suspend fun deleteList(authorization: String, listId: String) {
        // Calls the client directly because there is no body to send and no response to parse.
        httpClient.delete(endpoint("v1/lists/$listId")) {
            header(HttpHeaders.Authorization, authorization)
        }
    }

    /**
     * The only GET read, with the list id in the path rather than in a body.
     */
    suspend fun getList(authorization: String, listId: String): GetListResponseEnvelope =
        getJson(authorization, "v1/lists/$listId", GetListResponseEnvelope::class.java)

    suspend fun getListsForUser(
        authorization: String,
        body: GetListsForUserRequestBodyDto,
    ): GetListsForUserResponseEnvelope =
        postJson(authorization, "v1/lists/user", body, GetListsForUserResponseEnvelope::class.java)
}
