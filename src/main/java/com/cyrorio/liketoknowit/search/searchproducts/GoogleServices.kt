package com.cyrorio.liketoknowit.search.searchproducts

/**
 * The google-services.json asset that StaticInfo reads its own Firebase app's options from; the
 * property names are the file's keys.
 */
data class GoogleServices(
    val project_info: ProjectInfo,
    val client: List<Client>,
)

/** The Firebase project: its database url, id and storage bucket. */
data class ProjectInfo(
    val project_number: String? = null,
    val firebase_url: String? = null,
    val project_id: String? = null,
    val storage_bucket: String? = null,
)

/** One Android app of the project: its ids, API keys and services. */
data class Client(
    val client_info: ClientInfo,
    val api_key: List<ApiKey>,
    val services: Services? = null,
)

/** The app's id in the project. */
data class ClientInfo(
    val mobilesdk_app_id: String = "",
)

/** An API key of the app. */
data class ApiKey(
    val current_key: String = "",
)

/** The app invite service entry of an app (present when the service is on). */
class AppinviteService
