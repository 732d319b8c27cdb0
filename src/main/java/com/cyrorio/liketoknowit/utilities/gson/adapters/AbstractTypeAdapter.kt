/*
 * A Gson TypeAdapter that stores a value's runtime class next to its JSON, so a value declared
 * with an abstract type can be rebuilt as the same concrete class. write records the class name
 * and the value's own Gson tree. read parses the object, loads that class by name and lets Gson
 * deserialise the data part as that class.
 */
package com.cyrorio.liketoknowit.utilities.gson.adapters

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Serialises a value of an abstract type together with its concrete class, so it can be read
 * back as that class: `{"type": "<class name>", "data": <value>}`.
 */
class AbstractTypeAdapter<T>(private val gson: Gson) : TypeAdapter<T>() {

    override fun write(out: JsonWriter, value: T?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        out.name(TYPE).value(value!!::class.java.name)
        out.name(DATA)
        // toJsonTree works from the value's runtime class; the resulting tree is then written into
        // the open object as the data field.
        gson.toJson(gson.toJsonTree(value), out)
        out.endObject()
    }

    @Suppress("UNCHECKED_CAST")
    override fun read(reader: JsonReader): T? {
        val element = JsonParser.parseReader(reader)
        if (element.isJsonNull) return null
        val json = element.asJsonObject
        // Class.forName throws ClassNotFoundException when the stored name no longer resolves, and
        // a missing type field makes get return null, so asString fails.
        val type = Class.forName(json.get(TYPE).asString)
        return gson.fromJson(json.get(DATA), type) as T
    }

    private companion object {
        const val TYPE = "type"
        const val DATA = "data"
    }
}
