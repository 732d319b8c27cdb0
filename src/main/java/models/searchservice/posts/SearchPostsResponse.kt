/*
 * Holds one page of post search results (hits and paging counts) and round-trips it through JSON
 * using the shared `format` serializer.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
class SearchPostsResponse(
     var hits : List<SearchPostsHit>? = listOf(),
     var page : Int? = 0,
     var hitsPerPage : Int? = 0,
     var nbHits : Int? = 0,
     var nbPages : Int? = 0,
):KoinComponent {


    fun toJsonString()= format.encodeToString(this)

    /**
     * Decodes into a temporary instance and then copies its five fields onto this one, so
     * malformed JSON throws before anything changes.
     */
    fun fromJsonString(jsonString:String){
        val obj = format.decodeFromString<SearchPostsResponse>(jsonString)
        hits =  obj.hits
        page =  obj.page
        nbHits =  obj.nbHits
        nbPages =  obj.nbPages
        hitsPerPage =  obj.hitsPerPage

    }

}
