/*
 * Holds JSON helpers: a shared Gson for network payloads, Gson adapters that write a Uri as its
 * string and read it back, and kotlinx.serialization serializers that store a MutableStateFlow as
 * its current value alone. networkGson creates its Gson from newNetworkGsonBuilder on the first
 * call. That builder registers each factory in FACTORIES, then an adapter for ApiError.Type, then
 * the two Uri adapters. Later calls return the cached instance. The outer class only groups these,
 * and constructing it throws.
 */
package com.cyrorio.liketoknowit.utilities.gson

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.utilities.gson.adapters.AbstractTypeAdapter
import com.cyrorio.liketoknowit.utilities.gson.adapters.ApiErrorTypeAdapter
import java.lang.reflect.Type
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class GsonUtilities private constructor() {

    /**
     * Throws even when the private constructor is reached through reflection.
     */
    init {
        throw AssertionError("no instances")
    }

    private class AbstractTypeAdapterFactory : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            // TypeToken equality compares the full type, generics included, so a listed token
            // matches only that exact type. Returning null makes Gson try its next factory.
            if (TOKENS.contains(type)) {
                val retVal = AbstractTypeAdapter<T>(gson)
                if (retVal is TypeAdapter<*>) {
                    @Suppress("UNCHECKED_CAST")
                    return retVal as TypeAdapter<T>
                }
            }
            return null
        }

        companion object {
            /**
             * Add `TypeToken`'s here
             */
            private var TOKENS: List<TypeToken<*>> = Collections.unmodifiableList(ArrayList())
        }
    }


    class UriSerializer : JsonSerializer<Uri> {
        override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
            // A null src is written as the JSON string "null", because toString on a nullable
            // receiver returns that text.
            return JsonPrimitive(src.toString())
        }
    }

    class UriDeserializer : JsonDeserializer<Uri> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Uri {
            // asString throws for arrays and objects, and that error, like any other thrown here,
            // yields Uri.EMPTY instead of propagating.
            return try {
                Uri.parse(json?.asString)
            } catch (e: Exception) {
                Uri.EMPTY
            }
        }
    }

    /**
     * Reuses the wrapped serializer's descriptor, so the encoded form is the same as the bare
     * value. Decoding always creates a new flow holding the decoded value.
     */
    class MutableStateFlowSerializer<T>(private val dataSerializer: KSerializer<T>) : KSerializer<MutableStateFlow<T>> {
        override val descriptor: SerialDescriptor = dataSerializer.descriptor

        override fun serialize(encoder: Encoder, value: MutableStateFlow<T>) =
            dataSerializer.serialize(encoder, value.value)
        override fun deserialize(decoder: Decoder) = MutableStateFlow(dataSerializer.deserialize(decoder))
    }

    /**
     * Each KSerializer member is delegated to one MutableStateFlowSerializer built on the Int
     * serializer.
     */
    object MutableStateFlowOfIntsSerializer: KSerializer<MutableStateFlow<Int>> by MutableStateFlowSerializer(Int.serializer())
    object MutableStateFlowOfStringsSerializer: KSerializer<MutableStateFlow<String>> by MutableStateFlowSerializer(String.serializer())

    companion object {
        /**
         * Array of `TypeAdapterFactories`
         */
        private val FACTORIES: Array<TypeAdapterFactory> =
            arrayOf<TypeAdapterFactory>(AbstractTypeAdapterFactory())

        private var NETWORK_GSON: Gson? = null
        fun networkGson(): Gson {
            if (NETWORK_GSON == null) {
                NETWORK_GSON = newNetworkGsonBuilder().create()
                return NETWORK_GSON as Gson
            }
            return NETWORK_GSON as Gson
        }

        private fun newNetworkGsonBuilder(): GsonBuilder {
            val gsonBuilder = GsonBuilder()
            // GsonBuilder gives later registrations priority, so the ApiError.Type and Uri
            // adapters registered below win over these factories for their own types.
            for (factory in FACTORIES) {
                gsonBuilder.registerTypeAdapterFactory(factory)
            }
            // Uri is registered once per direction. The later serializer-only entry handles
            // writing and falls through to the earlier deserializer for reading.
            gsonBuilder
                .registerTypeAdapter(ApiError.Type::class.java, ApiErrorTypeAdapter())
                .registerTypeAdapter(Uri::class.java, UriDeserializer())
                .registerTypeAdapter(Uri::class.java, UriSerializer())



            return gsonBuilder
        }
    }
}
