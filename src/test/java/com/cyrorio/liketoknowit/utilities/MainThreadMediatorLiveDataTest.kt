/*
 * Checks that MainThreadMediatorLiveData passes a value from a source added on an IO thread to an
 * observer registered on the main thread.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Product details (ProductDetailsRepository): a source added from an IO coroutine to a mediator
 * that is already observed feeds the observer on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainThreadMediatorLiveDataTest {

    @Test
    fun aSourceAddedOffTheMainThreadReachesTheObserver() {
        val data = MainThreadMediatorLiveData<Int>()
        val seen = mutableListOf<Int?>()
        data.observeForever { seen += it }

        // runBlocking waits only for addSource to return. The value it triggers reaches the
        // observer once the main looper is idled, so seen must then hold exactly one 7.
        runBlocking(Dispatchers.IO) { data.addSource(MutableLiveData(7)) { data.value = it } }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(7), seen)
    }
}
