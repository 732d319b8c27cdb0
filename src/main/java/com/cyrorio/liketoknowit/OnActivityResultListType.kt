/*
 * Captures the nullable List<LtkWithPublisher?> type for generic Gson deserialization.
 */
package com.cyrorio.liketoknowit

import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class OnActivityResultListType : TypeToken<List<LtkWithPublisher?>?>()
