package com.cyrorio.liketoknowit.search.globalsearch

import java.text.Normalizer
import java.util.Locale

// Decomposes accented characters and drops the combining marks, so accented and plain forms share one key.
internal fun String.normalizedAutocompleteKey(): String {
    // Trimming comes before normalizing, so "  Café " and "cafe" yield the same key, "cafe".
    val normalized = Normalizer.normalize(this.trim(), Normalizer.Form.NFD)
    val withoutAccents = normalized.replace("\\p{Mn}+".toRegex(), "")
    // Locale.ROOT keeps lowercasing independent of the device locale.
    return withoutAccents.lowercase(Locale.ROOT)
}
