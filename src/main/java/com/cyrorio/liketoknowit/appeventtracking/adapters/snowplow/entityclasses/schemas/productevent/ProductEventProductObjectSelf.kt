/*
 * Describes the product event schema itself: every field is a val with a fixed default, so a
 * no-argument instance always yields the same descriptor.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productevent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProductEventProductObjectSelf (
    @SerializedName("\$schema")
    val schema: String = "http ://iglucentral.com/schemas/com.snowplowanalytics.self-desc/schema/jsonschema/1-0-0",

    @SerializedName("type")
    val type: String = "object",

    @SerializedName("vendor")
    val vendor: String = "com.galnerel.commerce",

    @SerializedName("name")
    val name: String = "product_event",

    @SerializedName("format")
    val format: String = "jsonschema",

    @SerializedName("version")
    val version: String = "1-0-0"
) : Serializable
