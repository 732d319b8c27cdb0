package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements

/** Bus event: the user turned the newsletter on. */
class NewsAndAnnouncementsEnabled(val newsAndAnnouncements: NewsAndAnnouncements)
