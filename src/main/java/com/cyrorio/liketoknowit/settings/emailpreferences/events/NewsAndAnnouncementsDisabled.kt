package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements

/** Bus event: the user turned the newsletter off. */
class NewsAndAnnouncementsDisabled(val newsAndAnnouncements: NewsAndAnnouncements)
