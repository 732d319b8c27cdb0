/*
 * Holds the default sort value used by the profile queries.
 */
@file:JvmName("PubV2ApiClientKt")

package com.cyrorio.liketoknowit.publisher_flow.api

const val DATE_UPDATED = "date_updated"
