/*
 * Plain holder with no serialization: each constructor argument is copied once into a read-only
 * property.
 */
package models

/**
 * One localized static text: its key, locale, type and value.
 */
class StaticLocalization(
    keyId: String,
    keyLocale: String,
    keyType: String,
    value_: String,
) {
    val key: String = keyId
    val locale: String = keyLocale
    val type: String = keyType
    val value: String = value_
}
