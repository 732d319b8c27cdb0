package com.cyrorio.liketoknowit.settings

/** Bus event: the user allowed notifications (settings switch). */
class NotificationPermissionsEnabled
