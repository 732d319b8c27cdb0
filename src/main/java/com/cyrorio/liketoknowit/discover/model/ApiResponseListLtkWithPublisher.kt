package com.cyrorio.liketoknowit.discover.model

/**
 * A page of LTKs with their creators, ready to show.
 */
class ApiResponseListLtkWithPublisher(var list: MutableList<LtkWithPublisher> = ArrayList())
