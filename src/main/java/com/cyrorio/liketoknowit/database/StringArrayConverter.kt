package com.cyrorio.liketoknowit.database

/** The database's converter of string-list columns (JSON array text). */
typealias StringArrayConverter = com.cyrorio.liketoknowit.discover.Converters
