package com.cyrorio.liketoknowit.publisher_flow.api.meta

import java.io.Serializable

/**
 * Paging data of a list the add-products screens load page by page: the cursor meta of the
 * publisher APIs ([PublisherMeta]) or the page meta of an Algolia search.
 */
interface IPublisherFlowMeta : Serializable
