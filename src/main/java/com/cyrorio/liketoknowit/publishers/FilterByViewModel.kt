/*
 * Loads the retailer and media-type filter options for a search query and publishes them as sorted
 * lists for a bottom sheet. fetchRetailers clears the published lists at once, then on the main
 * dispatcher decodes the query, requests post and product facets, parses the JSON reply, and
 * gathers retailer names and media labels into private sets before sorting and appending them. The
 * sets and lists persist between calls, so a fetch refills them only when its reply has facets.
 * Selection state and the sheet's visibility also live here for the UI to read and write.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.AlgoliaMeta
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import common.api.Api
import io.ktor.http.decodeURLPart
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import models.searchservice.posts.ConsumerSearchFacetsRequest
import models.searchservice.posts.ConsumerSearchFacetsResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class FilterByViewModel(private val bottomSheetDelegate: BottomSheetDelegate): KoinComponent {
    private val api: Api by inject()
    val selectedRetailers = mutableStateSetOf<String>()
    val selectedMediaTypes = mutableStateSetOf<String>()

    private val _retailers = mutableSetOf<String>()
    private val _mediaTypes = mutableSetOf<String>()

    /**
     * The flow itself is not reassigned; its content changes by mutating the SnapshotStateList
     * inside it, which Compose observes as snapshot state.
     */
    private val _advertisersSortedByName = MutableStateFlow(SnapshotStateList<String>())
    private val _mediaSortedByName = MutableStateFlow(SnapshotStateList<String>())
    /**
     * Exposed through thisMeta as the same instance, so the paging reset below is visible to
     * anyone reading thisMeta.
     */
    private val _thisMeta = AlgoliaMeta()
    private val _data = mutableListOf<WishCollection>()

    val showBottomSheet: MutableState<Boolean> = mutableStateOf(true)
    val advertisersSortedByName: StateFlow<SnapshotStateList<String>> get() = _advertisersSortedByName.asStateFlow()
    val mediaSortedByName: StateFlow<SnapshotStateList<String>> get() = _mediaSortedByName.asStateFlow()
    val thisMeta = _thisMeta
    val data: List<WishCollection> get() = _data

    fun dismiss(view: View) {
        bottomSheetDelegate.dismiss()
    }

    fun fetchRetailers(context: Context?, displayName: String, query: String) {
        var hasRetailer = false
        // Cleared before the coroutine starts, so the sheet shows empty lists until a successful
        // reply refills them; a failed or facet-less reply leaves them empty.
        _advertisersSortedByName.value.clear()
        _mediaSortedByName.value.clear()
        MainScope().launch {
            try {
                val response = ConsumerSearchFacetsResponse().apply {
                    val query = if (query.isEmpty()) {
                        ""
                   } else {
                        // Percent-escapes in the query are decoded as UTF-8; an empty query skips
                        // decoding and is sent as empty.
                        query.decodeURLPart(charset = Charset.forName("UTF-8"))
                    }
                    val response = api.search.fetchFiltersFromSearchApi(
                        ConsumerSearchFacetsRequest(
                            query = query,
                            userId = User.currentUser?.userId ?: "",
                            indexes = listOf("post", "product"),

                        ),
                        displayName,
                       useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                    )
                    // Fills the apply receiver, a ConsumerSearchFacetsResponse, from the JSON
                    // string; a network or parse failure lands in the catch below.
                    fromJsonString(response)
                }

                if (response.facets.isNotEmpty()) {
                    // Reset only when facets arrived, so values from an earlier reply cannot leak
                    // into the new lists.
                    _retailers.clear()
                    _mediaTypes.clear()
                    response.facets.forEach {
                        if (it.field.eq("media_type")) {
                            it.values.forEach { facet ->
                                val value = facet.value
                                if (value != null) {
                                    // A value equal to picture maps to the photos label and every
                                    // other non-null value maps to the videos label, so several
                                    // non-picture kinds collapse into one entry.
                                    var media = if (value.eq("picture")) {
                                        context?.resources?.getString(R.string.photos).toString()
                                    } else {
                                        context?.resources?.getString(R.string.videos).toString()
                                    }
                                    if (!_mediaTypes.contains(media))
                                        _mediaTypes.add(media)
                                }
                            }
                        } else if (it.field.eq("retailer_names")) {
                            it.values.forEach { facet ->
                                val value = facet.value
                                if (value != null) {
                                    hasRetailer = true
                                    _retailers.add(value)
                                }
                            }
                        }
                    }

                    // The shared meta is set to page 999 with zero pages only when no
                    // retailer_names facet yields a non-null value.
                    if (!hasRetailer) {
                        _thisMeta.page = 999
                        _thisMeta.nbPages = 0
                    }
                    val sortedRetailerList = _retailers.toMutableList()
                    // Sorted case-insensitively with Locale.ROOT, so Apple, bloom and Zara stay in
                    // that order, where a plain sort would put Zara before bloom.
                    if (sortedRetailerList.size > 1) {
                        sortedRetailerList.sortBy {
                            it.lowercase(Locale.ROOT)
                        }
                    }
                    val sortedMediaTypesList = _mediaTypes.toMutableList()
                    // Media labels use natural, case-sensitive string order.
                    sortedMediaTypesList.sort()

                    _advertisersSortedByName.value.addAll(sortedRetailerList)
                    _mediaSortedByName.value.addAll(sortedMediaTypesList)
                }
            } catch (ex: Exception) {
                // Errors are only logged; the published lists stay as they were cleared above.
                Timber.d("CreatorShop: Error parsing creator shop fetchRetailers service response.")
            }
        }
    }

}
