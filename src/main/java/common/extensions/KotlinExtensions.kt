package common.extensions

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetIn
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Every JSON helper here turns failure into a default value rather than an exception.
 */
object KotlinExtensions {

    /**
     * Synchronizes the contents of the current `MutableList` with the provided list.
     * This extension function clears the existing elements in the `MutableList`
     * and adds all elements from the provided list.
     *
     * @param list The list containing elements to populate the `MutableList`.
     */
    fun <T> MutableList<T>.setList(list: List<T>){
        // Clearing before adding gives a full replacement rather than an append; an empty list
        // leaves the receiver empty.
        clear()
        // The list given is copied element by element into the receiver.
        addAll(list)
    }

    /**
     * Synchronizes the contents of a `SnapshotStateList` with the provided list.
     * This extension function clears the existing elements in the `SnapshotStateList`
     * and adds all elements from the provided list.
     *
     * @param list The list containing elements to populate the `SnapshotStateList`.
     */
    fun <T> SnapshotStateList<T>.setList(list: List<T>){
        // A SnapshotStateList sees clear and addAll as two separate changes, so observers outside
        // a snapshot may read the list while it is empty.
        clear()
        // The elements are added back in the order of the given list.
        addAll(list)
    }

    /**
     * Replaces all occurrences of a specified character in the substring following the first occurrence
     * of another character from the original string with a given replacement character.
     *
     * E.g. "1.1.1" -> replaceAllAfterFirst('.', ',') -> "1.1,1"
     *
     * @param charToReplace The character to replace in the substring.
     * @param replacementChar The character to use as a replacement.
     * @return A new string with modifications applied or the original string if the specified character for the first
     *         occurrence is not found.
     */
    fun String.replaceAllAfterFirst(charToReplace: Char, replacementChar: Char): String {
        // Find the first occurrence of the char
        val firstChar: Int = this.indexOf(charToReplace)
        // With no occurrence at all there is nothing to keep, so the input is returned unchanged.
        if (firstChar == -1) return this

        // Split the string into two parts
        val firstHalf = this.substring(0, firstChar + 1)
        // The split point sits just past the first occurrence, so that character stays in
        // firstHalf and is never replaced. For example, "1.1.1" splits into "1." and "1.1".
        val secondHalf = this.substring(firstChar + 1)

        // Replace the occurrences in the second half
        val modifiedSecondHalf = secondHalf.replace(charToReplace, replacementChar)

        // Join the first half with the modified second half
        return firstHalf + modifiedSecondHalf
    }

    /**
     * Converts the first character of each word in the string to uppercase.
     * Words are separated by spaces, and each word's first character is
     * converted to uppercase while the rest remain unchanged.
     *
     * @return A new string where the first letter of every word is capitalized.
     */
    fun String.toUpperCaseFirst(): String {
        // Splitting on single spaces keeps the empty pieces that runs of spaces produce, and
        // joining puts them back, so spacing is preserved. Only ' ' counts as a separator, so tabs
        // and newlines do not start a new word.
        return this.split(' ').joinToString(" ") { word ->
            if (word.isNotEmpty()) word[0].uppercaseChar() + word.substring(1) else word
        }
    }

    // The following extensions remove the erroneous quotations from toDouble() and toBoolean() on kotlinx JsonPrimitives
    /**
     * Converts a `JsonPrimitive` representation to a `Boolean` value.
     * If the input can be transformed to a valid Boolean string (e.g., "true" or "false"), it will return the respective Boolean value.
     * In case of any exception during the conversion or the transformation, it defaults to returning `false`.
     *
     * @return The `Boolean` value derived from the `JsonPrimitive` or `false` if conversion fails.
     */
    fun JsonPrimitive.unwrapBoolean(): Boolean {
        return try {
            // toString() keeps JSON quotes on string primitives, so both true and "true" are
            // accepted after stripping them; any other content, including "True" or 1, yields
            // false.
            this.toString().replace("\"", "") == "true"
        } catch (e: Exception) {
            // Neither toString() nor the comparison is expected to throw here, so in practice this
            // fallback rarely applies.
            false
        }
    }

    /**
     * Extracts the string representation of a JsonPrimitive by removing any encompassing double quotes, if present.
     * Returns an empty string in case of an exception or if the operation fails.
     *
     * @return The string value of the JsonPrimitive without surrounding double quotes, or an empty string if an exception occurs.
     */
    fun JsonPrimitive.unwrapString(): String {
        // The catch mirrors unwrapBoolean; a failure here yields "".
        return try {
            // content gives the value itself, without the JSON quotes or escape characters.
            this.content
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Converts the JsonPrimitive to its integer representation.
     * The method removes any double quotes from the string representation of the JsonPrimitive
     * and attempts to parse it into an integer. If the parsing fails or an exception occurs,
     * the method returns 0.
     *
     * @return The integer value of the JsonPrimitive, or 0 if any error occurs during the conversion.
     */
    fun JsonPrimitive.unwrapInt(): Int {
        // Parsing is where failures come from, and each one maps to 0.
        return try {
            // Quoted numbers such as "42" parse as well as bare 42; a decimal like 4.5, or a value
            // outside the Int range, throws and falls back to 0.
            this.toString().replace("\"", "").toInt()
        } catch (e: Exception) {
            // 0 cannot be told apart from a real zero value.
            0
        }
    }

    /**
     * Converts the content of a JsonPrimitive to a Double by removing any surrounding double quotes
     * and parsing the resulting string as a Double. If parsing fails or an exception occurs, a default value of 0.0 is returned.
     *
     * @return The unwrapped Double value of the JsonPrimitive, or 0.0 if an error occurs.
     */
    fun JsonPrimitive.unwrapDouble(): Double {
        // The result is 0.0 for any input that cannot be read as a number.
        return try {
            this.toString().replace("\"", "").toDoubleOrZero()
        } catch (e: Exception) {
            // This catch is the outer fallback for the same zero result.
            0.0
        }
    }

    /**
     * Retrieves a string value from a JsonObject for the specified property.
     * If the property exists in the JsonObject and holds a primitive,
     * its unquoted value is returned.
     * In case of any error during retrieval, an empty string is returned.
     *
     * @param property The key of the property to retrieve from the JsonObject.
     * @return The string value of the specified property,
     *         or an empty string if an error occurs or the property does not exist.
     */
    fun JsonObject.getString(property: String): String?{
        // A key that is missing gives "", while a key holding JSON null gives the text null, since
        // JsonNull's toString() is null and is not quoted.
        return if (this.containsKey(property)){
            try {
                // jsonPrimitive throws for an object or array value, and the catch below turns
                // that into "".
                this[property]?.jsonPrimitive?.unwrapString()
            } catch (e: Exception){
                ""
            }
        } else ""
    }

    /**
     * Retrieves a double value from a JsonObject for the specified property.
     * If the property exists in the JsonObject and contains a valid double,
     * the double value is returned. If the property does not exist or the operation fails due
     * to an exception, `0.0` is returned.
     *
     * @param property The key of the property to retrieve from the JsonObject.
     * @return The unwrapped double value of the specified property,
     * or 0.0 if the property does not exist or an error occurs.
     */
    fun JsonObject.getDouble(property: String): Double?{
        // A missing key, a non-primitive value or unparsable text all collapse to 0.0, so callers
        // cannot tell them apart from a real zero.
        return if (this.containsKey(property)){
            // Each getter turns every failure into the default value rather than null, even though
            // the return type is nullable.
            try {
                this[property]?.jsonPrimitive?.unwrapDouble()
            } catch (e: Exception){
                // An exception thrown during lookup also yields 0.0.
                0.0
            }
        } else 0.0
    }

    /**
     * Retrieves a Boolean value from a Kotlinx serialized JsonObject for a given property key.
     * If the key exists, its value is extracted and unwrapped.
     * If an exception occurs or the key does not exist, a default value of `false` is returned.
     *
     * @param property The key of the property to retrieve from the JsonObject.
     * @return The Boolean value associated with the specified property,
     *         or `false` if the property does not exist or an error occurs.
     */
    fun JsonObject.getBoolean(property: String): Boolean?{
        // A missing key and a non-primitive value both give false, just like a stored false.
        return if (this.containsKey(property)){
            // The lookup runs inside try so that a non-primitive value gives false.
            try {
                this[property]?.jsonPrimitive?.unwrapBoolean()
            } catch (e: Exception){
                // Any exception here yields false, the same as a stored false.
                false
            }
        } else false
    }

    /**
     * Retrieves an integer value associated with a specified property key in the JsonObject.
     * If the property does not exist, the operation fails, or the value cannot be unwrapped to an integer, returns 0.
     *
     * @param property The key of the property to retrieve the integer value from.
     * @return The integer value associated with the specified property key in the JsonObject,
     *         or 0 if the property does not exist or is not an integer.
     */
    fun JsonObject.getInt(property: String): Int?{
        // Missing, non-primitive and non-integer values all give 0, just like a stored 0.
        return if (this.containsKey(property)){
            // The lookup runs inside try so that a non-primitive value gives 0.
            try {
                this[property]?.jsonPrimitive?.unwrapInt()
            } catch (e: Exception){
                // Any exception here yields 0, the same as a stored 0.
                0
            }
        } else 0
    }

    /**
     * Formats a time string into a specific format, optionally including the time zone offset
     * or converting it to a localized time zone.
     *
     * @param instant The `Instant` object representing the current time. Defaults to the current system time.
     * @param includeTimeOffset A boolean indicating whether the time zone offset should be included in the output. Defaults to `true`.
     * @param localized A boolean indicating whether to convert the time to the system's default time zone. Defaults to `false`.
     * @return A formatted time string based on the specified parameters.
     *         - If `includeTimeOffset` is true, the output includes a date-time and its offset to UTC.
     *         - If `localized` is true, the output is converted to the system's default time zone.
     *         - If both `includeTimeOffset` and `localized` are false, the string is trimmed after the last period
     *           and that period is replaced with `Z`.
     */
    @OptIn(ExperimentalTime::class)
    @Suppress("unused")
    fun String.time(
        instant: Instant = Clock.System.now(),
        includeTimeOffset: Boolean = true,
        localized: Boolean = false
    ): String =
        if (includeTimeOffset) "${
            instant.toLocalDateTime(TimeZone.currentSystemDefault()).toString().substringBefore(".")
        }${Clock.System.now().offsetIn(TimeZone.currentSystemDefault())}"
        else if (localized) instant.toLocalDateTime(TimeZone.currentSystemDefault()).toString()
        else if ('.' !in instant.toString()) instant.toString()
        else instant.toString().substring(
            0,
            instant.toString().lastIndexOf('.') + 1
        ).replace(".", "Z")

    /**
     * Appends the current local time (without fractional seconds) and the current UTC offset
     * to the given string.
     *
     * @param timeString The prefix placed before the current time portion, e.g. a date.
     * @return The given string followed by the current time portion and offset.
     */
    @OptIn(ExperimentalTime::class)
    @Suppress("unused")
    fun String.overrideTime(timeString: String): String {
        // The non-populated/cropped date time instance
        val dateTimeString: String =  Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).toString()

        // Capture time portion after the T
        var timePortion: String = ""

        // Extracting the time portion after the T
        for ((index, c) in dateTimeString.withIndex()) {
            // The local date-time string always has a 'T', so timePortion starts with it, e.g.
            // "T14:05:09.123".
            if (c == 'T'){
                // The substring keeps the 'T' itself, and the date part is dropped.
                timePortion = dateTimeString.substring(startIndex = index)
                break
            }
        }

        // Isolating the time portion up to and including the period
        var milliseconds: String = timePortion

        // Scanning backwards finds the last '.'; when the seconds have no fraction, toString()
        // omits the dot and milliseconds keeps the whole time portion.
        for (index in timePortion.indices.reversed()) {
            if (timePortion[index] == '.'){
                // Cut after the last period
                milliseconds = timePortion.substring(
                    startIndex = 0,
                    endIndex = index + 1
                )

                // Break needed
                break
            }
        }

        // Removing the period with no replacement
        milliseconds = milliseconds.replace(".", "")
        // The prefix gets "T14:05:09" plus the current offset, e.g. "2024-01-01" ->
        // "2024-01-01T14:05:09+02:00". The receiver string itself is not used.
        return timeString + milliseconds + Clock.System.now().offsetIn(TimeZone.currentSystemDefault())
    }

    /**
     * Transforms a legacy ID string by either stripping or unstripping its content based on predefined rules.
     *
     * @param stripExtraneous A boolean flag that determines whether the input string should be stripped (true) or unstripped (false).
     *                        When stripping, the string is truncated to the content before the first ':'.
     *                        When unstripping, an ID ending its first segment with ":2" is truncated and prefixed with "n_".
     * @return A modified version of the input string based on the specified rules, an empty string for null,
     *         or the original string if no modifications are needed.
     */
    @Suppress("unused")
    fun String?.legacyId(stripExtraneous: Boolean = false): String {
        // Null maps to "" but an empty or one-character string is returned unchanged; a single
        // character can't hold both an id and a ':' suffix.
        if (this.isNullOrEmpty() || this.length < 2) return this ?: ""
        // Only the first ':' counts, so "a:2:b" is cut to "a" in either mode.
        val index = this.indexOf(':')
        // Without any ':' the id is returned whole, so stripping and unstripping agree on it.
        return if (index == -1) this
            else if (index == indexOf(":2") && !stripExtraneous)
                "n_${this.substring(0, index)}"
            else this.substring(0, index)
    }

    /**
     * Formats a given string to properly get a legacy ID from a raw ID.
     *
     * When formatting, the string is prefixed with "n_" instead of only being stripped.
     * This is done to distinguish raw IDs from legacy IDs.
     * @sample null_id -> ""
     * @sample ">:(" -> ">"
     * @sample f3d44be0-db3c-4edc-b2b2-16dde459447c:2 -> n_f3d44be0-db3c-4edc-b2b2-16dde459447c
     * @sample maintenance_id:2 -> n_maintenance_id
     * @sample 3d7b75de-c7e5-4aff-b628-7b17570b7974:3 -> 3d7b75de-c7e5-4aff-b628-7b17570b7974
     * @return A formatted version of the input string in its most legacy version for most compatible ID.
     */
    val String?.unstrippedLegacyId: String
        get() = this.legacyId(false)

    /**
     * Converts a given string representing a legacy ID to a stripped legacy ID.
     *
     * This method retains the portion of the string up to the first occurrence of the ":" character.
     * If the string is null, an empty string is returned; if it is empty, or if the length is less than 2,
     * the string is returned as-is.
     * If no ":" character is found, the original string is returned.
     *
     * @return A stripped legacy ID based on the predefined rules, or the original string if no modifications are needed.
     */
    val String?.strippedLegacyId: String
        get() = this.legacyId(true)

    /**
     * Removes dashes from a given string, based on legacy id extraction.
     * Calls {@link #legacyId} with stripping set to true.
     */
    val String?.fullyStrippedLegacyId: String
        get() = this.legacyId(true).replace("-", "")

    /** [strippedLegacyId], in the function forms the callers use. */
    @JvmName("strippedLegacyIdOf")
    fun getStrippedLegacyId(id: String?): String = id.strippedLegacyId

    @JvmName("strippedLegacyIdOfReceiver")
    fun String?.getStrippedLegacyId(): String = strippedLegacyId

    /** [unstrippedLegacyId], in the function forms the callers use. */
    @JvmName("unstrippedLegacyIdOf")
    fun getUnstrippedLegacyId(id: String?): String = id.unstrippedLegacyId

    @JvmName("unstrippedLegacyIdOfReceiver")
    fun String?.getUnstrippedLegacyId(): String = unstrippedLegacyId

    /** [fullyStrippedLegacyId], in the function form the callers use. */
    @JvmName("fullyStrippedLegacyIdOfReceiver")
    fun String?.getFullyStrippedLegacyId(): String = fullyStrippedLegacyId

    /**
     * Removes the leading pound symbol from the string if present, and converts the result to lowercase.
     *
     * @return  A transformed string with the leading pound symbol removed (if it existed) and improved downstream capitalization
     *          If a pound is not found, a lowercase version is returned
     */
    fun String.lowerStripLeadingPound(): String = if (this.startsWith("#")) {
        // Only one leading '#' is dropped, so "##A" becomes "#a".
        this.drop(1).lowercase()
    } else {
        this.lowercase()
    }

    /**
     * Extension function that returns the list if not empty, or null
     */
    fun <T> List<T>?.nullIfEmpty(): List<T>? =
        if (this.isNullOrEmpty() || this.isEmpty()) null else this

    /**
     * Extension function that checks if a string is null, blank or "null", and returns null if applicable
     * @return The string if the string meets the conditions, and null otherwise
     */
    fun String?.nullIfBlank(): String? = if (this.isNullOrBlank() || this.nullIfNullInQuotes() == null) null else this

    /**
     * Checks if a string is interpretable as null and returns null if applicable
     * @return The string if the string meets the conditions, and null otherwise
     */
    fun String?.nullIfNullInQuotes(): String? = if (this == "null") null else this

    /**
     * Extension function that damn near protects any array by length
     * @return null if the array access couldn't be made safely
     */
    @Suppress("unused")
    fun List<String>.getOrNullIfBlank(index: Int): String? =
        this.getOrNull(index)?.nullIfBlank()

    /**
     * Extension function that checks a Double? parameter against a predicate.
     *
     * @param predicate A function that takes a Double? and returns a Boolean indicating whether
     * the item should be nullified.
     *
     * @return The current item or a null object of the current generic if the predicate evaluates
     * to true.
     */
    inline fun Double?.nullIf(predicate: (Double?) -> Boolean): Double? =
        if (predicate(this)) null else this

    /**
     * Extension function that checks a Int? parameter against a predicate.
     *
     * @param predicate A function that takes a Int? and returns a Boolean indicating whether
     * the item should be nullified.
     *
     * @return  null or a null object of the current generic if the predicate evaluates to true.
     */
    inline fun Int?.nullIf(predicate: (Int?) -> Boolean): Int? =
        if (predicate(this)) null else this

    /**
     * Extension function that checks a String? parameter against a predicate.
     *
     * @param predicate A function that takes a String? and returns a Boolean indicating whether
     * the item should be nullified.
     *
     * @return  null or a null object of the current generic if the predicate evaluates to true.
     */
    inline fun String?.nullIf(predicate: (String?) -> Boolean): String? =
        if (predicate(this)) null else this

    /**
     * Nullifies the current instance if it holds a zero value.
     *
     * This function checks whether the current instance of T is null or equivalent to the zero value
     * for supported types (Int, Long, Float, Double, String, Char). If the value is zero or null, the
     * function returns null. Otherwise, it returns the current instance itself.
     *
     * @return Null if the instance is null or holds a zero value for supported types; otherwise,
     *         returns the current instance.
     */
    inline fun <reified T> T.nullIf0(): T? =
        if (this == null) null else if ((this is Int && this == 0) || (this is Long && this == 0L) || (this is Float && this == 0.0f) || (this is Double && this == 0.0) || (this is String && this == "0") || (this is Char && this == '0')) null else this

    /**
     * Extension function that checks a boolean parameter for false nullification
     * @return The original boolean for true values and null for false ones.
     * Used for sql query sets
     */
    fun Boolean?.nullIfFalse(): Boolean? =
        if (this == false) null else this

    /**
     * Extension function that checks a generic parameter against a predicate.
     *
     * @param index The index to access.
     * @param predicate A function that takes a generic parameter and returns a Boolean indicating
     * whether the predicate is succeeded.
     *
     * @return true if the predicate succeeded, false if not. Null if it couldn't initiate
     * the predicate to the item at the given index.
     */
    inline fun <T> List<T>.getOrNullIf(index: Int, predicate: (T) -> Boolean): Boolean? =
        this.getOrNull(index)?.let { predicate(it) }

    /**
     * Calculates the first index of a given character in a string and
     * verifies if it is contained within a specified range.
     *
     * @param range The range of indices to check against.
     * @param charGiven The character to search for in the string.
     * @return The index of the character if it is found and contained in the specified range, or null otherwise.
     */
    fun String.inOrNull(range: IntRange, charGiven: Char): Int? {
        // Only the first occurrence is checked: a later match inside the range still gives null
        // when the first one lies outside it.
        val index: Int = this.indexOf(char = charGiven)
        // A negative index means the character is absent.
        if (index >= 0) {
            // An IntRange includes both of its ends.
            return if (range.contains(index)) index else null
        } else return null
    }

    /**
     * Converts a string to its double representation, or returns zero if conversion fails.
     *
     * This function handles the conversion of potentially nullable and blank strings to zero.
     * It leverages the `toDoubleOrNull` extension along with `nullIfBlank` to ensure robust conversion,
     * returning `0.0` as a fallback if the string is invalid or null.
     *
     * @return The numeric double value of the string, or `0.0` if conversion is unsuccessful.
     */
    fun String?.toDoubleOrZero(): Double = this?.nullIfBlank()?.toDoubleOrNull() ?: 0.0

    /**
     * Converts the integer to a double, or returns 0.0 if it's null.
     */
    fun Int?.toDoubleOrZero(): Double =
        this?.toDouble() ?: 0.0

    /**
     * Converts the float to a double, or returns 0.0 if it's null.
     */
    fun Float?.toDoubleOrZero(): Double =
        this?.toDouble() ?: 0.0


    /**
     * Converts the long to a double, or returns 0.0 if it's null.
     */
    fun Long?.toDoubleOrZero(): Double =
        this?.toDouble() ?: 0.0

    /*
     * The same extensions in the call form `KotlinExtensions.name(receiver)` that callers also use.
     */
    @JvmName("unwrapStringOf")
    fun unwrapString(value: JsonPrimitive): String = value.unwrapString()

    @JvmName("unwrapIntOf")
    fun unwrapInt(value: JsonPrimitive): Int = value.unwrapInt()

    @JvmName("unwrapDoubleOf")
    fun unwrapDouble(value: JsonPrimitive): Double = value.unwrapDouble()

    @JvmName("unwrapBooleanOf")
    fun unwrapBoolean(value: JsonPrimitive): Boolean = value.unwrapBoolean()

    @JvmName("getStringOf")
    fun getString(obj: JsonObject, property: String): String? = obj.getString(property)

    @JvmName("nullIfBlankOf")
    fun nullIfBlank(value: String?): String? = value.nullIfBlank()

    @JvmName("nullIfEmptyOf")
    fun <T> nullIfEmpty(list: List<T>?): List<T>? = list.nullIfEmpty()

    @JvmName("toDoubleOrZeroOf")
    fun toDoubleOrZero(value: String?): Double = value.toDoubleOrZero()

    @JvmName("toUpperCaseFirstOf")
    fun toUpperCaseFirst(value: String): String = value.toUpperCaseFirst()
}
