/*
 * Holds nullable lists of Ltks, profiles and products that round-trip through JSON with the shared
 * format, decoding into a fresh instance whose lists then overwrite this object's, nulls included.
 */
package models

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class LtksProfilesList(var ltks: List<Ltks>? = null, var profiles: List<Profile>? = null, var products: List<Product>? = null) : KoinComponent{
    fun toJsonString(): String
    {
        return format.encodeToString(this)
    }
    fun fromJsonString(jsonString: String)
    {
        val file = format.decodeFromString<LtksProfilesList>(jsonString)
        with(file)
        {
            // Inside with(file) the bare names read the decoded instance, so the qualified
            // receiver is needed to write into this object.
            this@LtksProfilesList.ltks = ltks
            this@LtksProfilesList.profiles = profiles
            this@LtksProfilesList.products = products
        }
    }
}
