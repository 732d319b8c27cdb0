package com.cyrorio.liketoknowit.settings.emailpreferences.events

/** Bus event: the chosen frequency of the e-mails about likes was saved on the server. */
class MyLikesFrequencySyncCompleted
