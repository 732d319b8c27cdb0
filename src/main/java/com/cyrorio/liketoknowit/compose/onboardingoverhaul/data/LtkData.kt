/*
 * Holds a fixed list of hero images for onboarding, parsed once from an embedded JSON string. The
 * object's init block runs on first access, decodes the string through GsonRs into Hero instances
 * and fills a private mutable list, which callers read only through the hero property.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.data

import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.utilities.GsonRs

object LtkData {
    /**
     * Filled only by init; nothing else in the object adds or removes entries.
     */
    private val heroes = mutableListOf<Hero>()

    /**
     * Returns the same list instance typed as a read-only List, not a copy.
     */
    val hero: List<Hero>
        get() = heroes

    /**
     * JSON array of 20 objects, each giving heroImage and heroImageHeight (2048 or 2049); none of
     * them gives heroImageWidth.
     */
    const val data = """
[{"heroImage":"https://images.liketoknow.it/9ad1413c-9d56-11ec-a779-0242ac110002","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/6f2ddb55-9d56-11ec-a779-0242ac110002","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/40258073-9d56-11ec-b915-0242ac110004","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/08fc8794-9c99-11ec-a779-0242ac110002","heroImageHeight":2049},{"heroImage":"https://images.liketoknow.it/e03515e1-9c98-11ec-a250-0242ac110004","heroImageHeight":2049},{"heroImage":"https://images.liketoknow.it/c54970db-9c98-11ec-8506-0242ac110002","heroImageHeight":2049},{"heroImage":"https://images.liketoknow.it/4f3a69a2-9c98-11ec-a250-0242ac110004","heroImageHeight":2049},{"heroImage":"https://images.liketoknow.it/159a590b-9bf2-11ec-af27-0242ac110004","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/e43820fb-9bf1-11ec-a250-0242ac110004","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/59c4ad69-9bf1-11ec-81fe-0242ac110002","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/f8ff36f8-9bf0-11ec-8a95-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/7fc228ac-9bf0-11ec-bb5c-0242ac110002","heroImageHeight":2049},{"heroImage":"https://images.liketoknow.it/17566b27-9bef-11ec-a8e2-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/dc671665-9bed-11ec-9718-0242ac110002","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/b466c3d0-9beb-11ec-a8e2-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/86a8cbc1-9bd4-11ec-a8e2-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/4635219a-9bd4-11ec-8165-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/0dbd6f35-9bd4-11ec-b320-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/d9cf59fc-9bd3-11ec-8165-0242ac110003","heroImageHeight":2048},{"heroImage":"https://images.liketoknow.it/ab98aa80-9bd3-11ec-8506-0242ac110002","heroImageHeight":2048}]          """

    init {
        // TypeToken keeps the generic List<Hero> type that erasure would otherwise drop, so Gson
        // builds Hero elements rather than generic maps.
        val heroesType = object : TypeToken<List<Hero>>() {}.type
        heroes.addAll(GsonRs.getGsonRs().fromJson(data, heroesType))
    }

    /**
     * Plain holder for one hero entry; its field names must match the JSON keys for Gson to fill
     * them.
     */
    class Hero(
        val heroImage: String,
        val heroImageWidth: Int,
        val heroImageHeight: Int
    )
}
