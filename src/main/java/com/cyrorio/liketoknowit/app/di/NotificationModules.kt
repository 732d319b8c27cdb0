/*
 * Registers one shared Notifications instance for Koin injection.
 */
package com.cyrorio.liketoknowit.app.di

import api.notifications.Notifications
import org.koin.dsl.module

val notificationModule =
    module {
        single { Notifications() }
    }
