package com.cyrorio.liketoknowit.settings

/** Bus event: the user turned screenshot matching on, which needs the storage permission. */
class StoragePermissionsEnabled
