package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes

/** Bus event: the user turned the e-mails about likes off. */
class MyLikesDisabled(val myLikes: MyLikes)
