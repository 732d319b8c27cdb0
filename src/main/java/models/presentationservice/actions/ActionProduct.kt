/*
 * Carries a product action's single id, product list and id list to and from JSON. toJsonString
 * encodes the whole object with the shared format; fromJsonObject overwrites the fields in place,
 * building each Product through its own fromJsonObject.
 */
package models.presentationservice.actions

import common.extensions.KotlinExtensions.getString
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import models.Product
import org.koin.core.component.KoinComponent

@Serializable
data class ActionProduct(
    var productId: String? = "",
    var products: List<Product>? = listOf(),
    var productIds: List<String>? = listOf(),
    ) : ActionBase(), KoinComponent {
        companion object {

        }
        
        fun toJsonString(): String {
            return format.encodeToString(serializer(), this)
        }

        fun fromJsonObject(jsonObject: JsonObject) {
            try {
                    this.productId = jsonObject.getString("productId");
            	val productsJsonArray = jsonObject["products"]?.jsonArray;
            	val productIdsJsonArray = jsonObject["productIds"]?.jsonArray;

            	// A missing key gives an empty list, not null; the field is set only after all
            	// elements parse.
            	this.products = mutableListOf<Product>().apply {
            		productsJsonArray?.forEach {
            			val item = Product();
            			// A non-object element makes this cast throw, so products and productIds
            			// keep their old values.
            			item.fromJsonObject(it as JsonObject);
            			add(item);
            		}
            	}

            	this.productIds = mutableListOf<String>().apply {
            		productIdsJsonArray?.forEach {
            			add(it.jsonPrimitive.unwrapString());
            		}
            	}
            } catch (ex: Exception) {
                println("Note: empty catch block: ${ex.message ?: ""}")
            }
        }
    }
