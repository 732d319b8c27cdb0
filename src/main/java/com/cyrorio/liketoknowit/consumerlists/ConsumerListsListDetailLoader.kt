package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.consumerlists.api.SavedItemDto

/**
 * Every id is tagged "E_PRODUCT", so this suits product ids only; an empty input gives an empty
 * list.
 */
internal fun List<String>.toSavedProductItems(): List<SavedItemDto> =
    map { SavedItemDto("E_PRODUCT", it) }
