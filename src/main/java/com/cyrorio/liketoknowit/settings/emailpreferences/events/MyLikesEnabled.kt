package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes

/** Bus event: the user turned the e-mails about likes on. */
class MyLikesEnabled(val myLikes: MyLikes)
