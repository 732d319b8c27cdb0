/*
 * Plants a stored registration hash in the push preferences, builds and creates the messaging
 * service with Robolectric, delivers a new token, and checks that the hash key has been removed.
 */
package com.cyrorio.liketoknowit.braze

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Push: when FCM hands the app's messaging service a new token, the record of the token
 * last registered with Braze is dropped, so the boot registration registers the new token again
 * instead of skipping it as done.
 */
@RunWith(RobolectricTestRunner::class)
class LtkFirebaseMessagingServiceTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aNewFcmTokenForgetsTheLastRegistration() {
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("braze_boot_push", Context.MODE_PRIVATE)
        prefs.edit().putString("last_registered_hash", "hash-of-the-old-token").commit()
        // Confirms the value was written, so its later absence can only come from onNewToken.
        assertTrue(prefs.contains("last_registered_hash"))

        // create runs onCreate, so the service is set up before onNewToken is called.
        val service = Robolectric.buildService(LtkFirebaseMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-2")

        assertFalse(prefs.contains("last_registered_hash"))
    }
}
