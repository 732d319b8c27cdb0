package common

import api.deeplink.NewSchemaDeeplinkRequest
import api.deeplink.NewSchemaV2DeeplinkSourcesRequest
import api.deeplink.QueryParams
import api.deeplink.RedirectStatusRequest
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import org.koin.core.component.KoinComponent

class Repo: KoinComponent {

    /**
     * Null means serialization failures are dropped silently; the methods still return an Ok
     * result.
     */
    private var onSerializationError: ((error: SerializationException) -> Unit)? = null

    /**
     * Must be assigned before any reDirect* call, since each invokes it unconditionally and an
     * unset lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var onConsoleLog: (tag: String, message: String) -> Unit

    /**
     * Any SerializationException is reported to onSerializationError and swallowed, so callers
     * still get Ok/200 with data as the empty string; other exceptions propagate to the caller.
     */
    suspend fun fetchRetailerProductLinks(catalogRetailerProductId: String, hlc: String, useCacheFeatureFlag: Boolean): ResponseDataObject<String> {
        var results = ""
        try {
            results = api.deeplink.fetchRetailerProductLinks(
                catalogRetailerProductId,
                hlc,
                useCacheFeatureFlag
            )
        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }
        // The response is always Ok with statusCode 200, even when the call failed to deserialize;
        // an empty data string is the only failure signal.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    suspend fun reDirectDeeplink(clickID: String, consumerID: String, clientID: Int): ResponseDataObject<String> {
        var results = ""
        try {
            val newSchemaDeeplinkRequest = NewSchemaDeeplinkRequest(clickID,clientID,consumerID)
            // The log runs before the request is posted, so a request that later fails is still
            // logged.
            onConsoleLog(
                "reDirectDeeplink:",
                "reDirectDeeplink newSchemaDeeplinkRequest : ${newSchemaDeeplinkRequest.toJsonString()}"
            )
            results = api.deeplink.postReDirectDeeplink(newSchemaDeeplinkRequest)
        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    suspend fun reDirectDeeplinkV2LinkSources(ltkId: String, consumerID: String, clientID: String,hash: String, rr: String?, r: String?, p: String?, l: String?, hpd: Boolean, lpm: String?): ResponseDataObject<String> {
        var results = ""
        try {
            // Every key is always sent, even when its value is absent: null optional values are
            // replaced by the empty string, so the list always holds ten entries in this order.
            val queryHashMap = arrayListOf<QueryParams>()
            queryHashMap.add(QueryParams("li", arrayListOf(ltkId)))
            queryHashMap.add(QueryParams("lpm", arrayListOf(lpm?:"")))
            // The page type is fixed to timeline for every call.
            queryHashMap.add(QueryParams("pt", arrayListOf("timeline")))
            queryHashMap.add(QueryParams("__cid", arrayListOf(clientID)))
            queryHashMap.add(QueryParams("l", arrayListOf(l?:"")))
            queryHashMap.add(QueryParams("p", arrayListOf(p?:"")))
            queryHashMap.add(QueryParams("r", arrayListOf(r?:"")))
            queryHashMap.add(QueryParams("rr", arrayListOf(rr?:"")))
            queryHashMap.add(QueryParams("u", arrayListOf(consumerID)))
            // The boolean is sent as the text true or false.
            queryHashMap.add(QueryParams("hpd", arrayListOf(hpd.toString())))

                val newSchemaV2DeeplinkSourcesRequest = NewSchemaV2DeeplinkSourcesRequest(queryHashMap)
                onConsoleLog(
                    "reDirectDeeplinkV2LinkSources:",
                    "reDirectDeeplinkV2LinkSources newSchemaV2DeeplinkSourcesRequest : ${newSchemaV2DeeplinkSourcesRequest.toJsonString()}"
                )
                // The hash is passed separately from the query list rather than as one of its
                // entries.
                results = api.deeplink.postReDirectDeeplinkV2LinkSources(newSchemaV2DeeplinkSourcesRequest,hash)

        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    /**
     * The six arguments are passed to RedirectStatusRequest positionally, so their order must
     * match its constructor.
     */
    suspend fun reDirectStatus(redirectType: Int, redirectSuccess: Int, clickId: String, url: String, redirectIndex: Int, redirectTotal: Int): ResponseDataObject<String> {
        var results = ""
        try {
            val redirectStatusRequest = RedirectStatusRequest(redirectType,redirectSuccess,clickId,url,redirectIndex,redirectTotal)

            onConsoleLog(
                "reDirectStatus:",
                "reDirectStatus redirectStatusRequest : ${redirectStatusRequest.toJsonString()}"
            )

            results = api.deeplink.postReDirectStatus(redirectStatusRequest)

        }catch (e: SerializationException ){
            onSerializationError?.invoke(e)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = results,
            statusCode = 200
        )
    }

    fun setWasLatestFollowRequestedFromMatchmaking(value: Boolean) = applicationStorage.follow.setWasLatestFollowRequestedFromMatchmaking(value)

    fun wasLatestFollowRequestedFromMatchmaking(): Boolean = applicationStorage.follow.wasLatestFollowRequestedFromMatchmaking()

    fun setFlagIsTotalCreatorsFollowedChanged(value: Boolean) = applicationStorage.follow.setFlagIsTotalCreatorsFollowedChanged(value)

    fun getFlagIsTotalCreatorsFollowedChanged(): Boolean = applicationStorage.follow.getFlagIsTotalCreatorsFollowedChanged()


}
