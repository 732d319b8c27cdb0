package common

import kotlinx.serialization.json.Json

/** The shared [format] instance. */
fun getFormat(): Json = format
