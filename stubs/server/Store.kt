/*
 * Stand-in (not the real service): the server stand-in's data, in memory. Loaded from data.json
 * (one table per top-level key, one record per line); the handlers read it and keep in it what the
 * app sends during the run (follows, likes, cart items, comments, lists, edits, signed policies).
 */
package server

import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Store private constructor(private val tables: MutableMap<String, MutableList<JsonObject>>) {

    private val ids = AtomicLong(System.currentTimeMillis() / 1000 * 1000)

    /** A new id, unique in this run. */
    fun newId(prefix: String = ""): String = prefix + ids.incrementAndGet()

    @Synchronized
    fun all(table: String): List<JsonObject> = tables[table].orEmpty().toList()

    fun where(table: String, predicate: (JsonObject) -> Boolean): List<JsonObject> = all(table).filter(predicate)

    fun find(table: String, id: String): JsonObject? = all(table).firstOrNull { it.str("id") == id }

    /** Adds [row] (given an "id" when it has none) and returns it. */
    @Synchronized
    fun insert(table: String, row: JsonObject): JsonObject {
        val withId = if (row["id"] != null) row else JsonObject(row + ("id" to JsonPrimitive(newId())))
        tables.getOrPut(table) { mutableListOf() } += withId
        return withId
    }

    /** Replaces the row with [id] by [change] of it; returns the new row, or null when there is none. */
    @Synchronized
    fun update(table: String, id: String, change: (JsonObject) -> JsonObject): JsonObject? {
        val rows = tables[table] ?: return null
        val i = rows.indexOfFirst { it.str("id") == id }
        if (i < 0) return null
        return change(rows[i]).also { rows[i] = it }
    }

    /** Removes the rows [predicate] holds for; returns how many. */
    @Synchronized
    fun remove(table: String, predicate: (JsonObject) -> Boolean): Int {
        val rows = tables[table] ?: return 0
        val before = rows.size
        rows.removeAll(predicate)
        return before - rows.size
    }

    companion object {
        fun load(file: File): Store {
            val root = Json.parseToJsonElement(file.readText()).jsonObject
            return Store(root.mapValuesTo(LinkedHashMap()) { (_, rows) ->
                rows.jsonArray.map { it.jsonObject }.toMutableList()
            })
        }
    }
}

/** A field as text ("" when absent or null). */
fun JsonObject.str(name: String): String =
    (this[name] as? JsonPrimitive)?.takeUnless { it is kotlinx.serialization.json.JsonNull }?.content.orEmpty()

/** A list field's items as text. */
fun JsonObject.strs(name: String): List<String> =
    (this[name] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()

/** This object with [fields] set. */
fun JsonObject.with(vararg fields: Pair<String, JsonElement>): JsonObject = JsonObject(this + fields)

/**
 * One page of [rows]: from the offset [cursor] (a number the previous page handed out, "" or null
 * for the first), [limit] rows; `next` is the cursor of the following page, or null at the end.
 */
fun <T> page(rows: List<T>, cursor: String?, limit: Int): Pair<List<T>, String?> {
    val from = cursor?.toIntOrNull()?.coerceIn(0, rows.size) ?: 0
    val to = (from + limit).coerceAtMost(rows.size)
    return rows.subList(from, to) to (if (to < rows.size) to.toString() else null)
}
