/*
 * One Gson instance, taken from the shared network Gson setup, that the consumer lists code
 * reuses.
 */
package com.cyrorio.liketoknowit.consumerlists.api

import com.google.gson.Gson
import com.cyrorio.liketoknowit.utilities.gson.GsonUtilities

internal val ConsumerListsGson: Gson = GsonUtilities.networkGson()
