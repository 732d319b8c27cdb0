package com.cyrorio.liketoknowit.settings

/** Bus event: the user turned screenshot matching off. */
class StoragePermissionsDisabled
