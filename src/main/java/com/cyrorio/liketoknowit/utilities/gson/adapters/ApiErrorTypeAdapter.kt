/*
 * Gson adapter that maps ApiError.Type to and from its JSON string name; a JSON null reads back as
 * ApiError.Type.None.
 */
package com.cyrorio.liketoknowit.utilities.gson.adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.cyrorio.liketoknowit.api.error.ApiError

import java.io.IOException

class ApiErrorTypeAdapter : TypeAdapter<ApiError.Type>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): ApiError.Type {
        // The null token has to be consumed with nextNull before returning, or the reader stays
        // positioned on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return ApiError.Type.None
        }

        return ApiError.Type.fromJsonName(reader.nextString())
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: ApiError.Type?) {
        // Only a Kotlin null writes JSON null; ApiError.Type.None is written through jsonName like
        // any other value.
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.value(value.jsonName())
    }
}
