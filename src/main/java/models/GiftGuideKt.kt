/*
 * File-level constants for the gift guide models: category type names, a page limit for product
 * fetches, and locale tags.
 */
@file:JvmName("GiftGuideKt")

package models

const val GIFT_GUIDE_CATEGORY_TYPE_OCCASION = "occasion"
const val GIFT_GUIDE_CATEGORY_TYPE_RECIPIENT = "recipient"

/**
 * Private at top level, so only code in this file can use this limit.
 */
private const val MAX_FETCH_PRODUCTS_PAGES = 50

private const val LOCALE_DA = "da-DK"
private const val LOCALE_DE = "de-DE"
private const val LOCALE_EN = "en-US"
private const val LOCALE_ES = "es-ES"
private const val LOCALE_FR = "fr-FR"
private const val LOCALE_IT = "it-IT"
private const val LOCALE_JA = "ja-JP"
private const val LOCALE_KO = "ko-KR"
private const val LOCALE_NL = "nl-NL"
private const val LOCALE_PT = "pt-BR"
private const val LOCALE_RU = "ru-RU"
private const val LOCALE_SV = "sv-SE"
private const val LOCALE_ZS = "zh-Hans"
private const val LOCALE_ZT = "zh-Hant"
