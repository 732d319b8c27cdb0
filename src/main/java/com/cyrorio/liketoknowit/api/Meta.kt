package com.cyrorio.liketoknowit.api

/**
 * The paging meta of the Retrofit responses is the same record as models.Meta.
 */
typealias Meta = models.Meta
