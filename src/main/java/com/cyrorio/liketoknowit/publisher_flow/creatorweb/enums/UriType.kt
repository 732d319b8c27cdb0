/*
 * Plain tag with no fields or methods; each value names one address kind.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.enums

/**
 * Kind of a media address sent by the web page: a data: URI (an inline image), a blob: URI or
 * an http(s) URL.
 */
enum class UriType {
    IMAGE,
    BLOB,
    URL
}
