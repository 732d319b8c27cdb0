package com.cyrorio.liketoknowit.settings

/** Bus event: the user turned notifications off (settings switch). */
class NotificationPermissionsDisabled
