/*
 * Drives InterestSelectionVM against a mock server with only the storage, api and repo Koin
 * modules loaded. The VM receives the runBlocking scope, so every request it launches becomes a
 * child of that scope's Job, and awaitLaunched joins those children before each assertion.
 * Enqueued replies are consumed in order: the grouped-interests fetch, then one follow per toggle.
 * A refused follow must undo its selection and raise failureCount; the error state and canSkip
 * track failed fetches.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.di.apiModule
import applicationstorage.di.applicationStorageModule
import common.api.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import repo.di.repoModule

/**
 * Onboarding interests: the interest groups are fetched for the onboarding entry point, a
 * tapped interest is followed on the server, and a follow the server refuses is rolled back and
 * counted toward the skip offer; failed fetches show the error and, from the second, offer skip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InterestSelectionVMTest {

    /**
     * Not started here; setUp starts it before each test so every test gets a fresh queue.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // The test application is a plain Application, so Koin is started here with just these
        // modules and stopped again in tearDown.
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(applicationStorageModule, apiModule, repoModule)
        }
        // The stripped base is the server root, so the paths asserted below carry no extra prefix.
        GlobalContext.get().get<Api>().buildConfig.API_URL_BASE_STRIPPED = server.url("/").toString()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun fetchesGroupsFollowsATappedInterestAndRollsBackARefusedFollow() {
        // One group, "Style", holding Denim (i1) and Boots (i2). Only Boots has a dynamic
        // equivalent.
        server.enqueue(
            MockResponse().setBody(
                """{"recommended_grouped_interests":[{"name":"Style","grouped_interests":[""" +
                    """{"id":"i1","name":"Denim"},{"id":"i2","name":"Boots","dynamic_equivalent":{"id":"d2"}}]}]}"""
            )
        )
        // This reply answers the follow sent for Denim, the first toggle.
        server.enqueue(MockResponse().setBody("""{"connections":[]}"""))
        // The 400 answers the follow for Boots, so that selection has to be rolled back.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"exception":"refused"}"""))

        runBlocking {
            // Passing `this` makes the VM's launches children of runBlocking's Job, which is what
            // awaitLaunched joins.
            val vm = InterestSelectionVM(this)
            vm.fetchInterests()
            awaitLaunched()
            val groups = (vm.state as InterestSelectionVM.State.Loaded).groups
            assertEquals(listOf("Denim", "Boots"), groups.single().groupedInterests.map { it.name })
            // With no interest selected yet, the call-to-action stays disabled.
            assertFalse(vm.isCtaEnabled)
            val grouped = server.takeRequest()
            assertEquals("/recommendations/v3/grouped_interests", grouped.path)
            val context = grouped.body.readUtf8()
            // The request body must carry both the onboarding entry point and the profile context.
            assertTrue(context, context.contains("\"onboarding\"") && context.contains("\"profile\""))

            val (denim, boots) = groups.single().groupedInterests
            vm.toggleInterest(denim)
            awaitLaunched()
            assertEquals(listOf("i1"), vm.selectedInterestIds.toList())
            assertTrue(vm.isCtaEnabled)
            val follow = server.takeRequest()
            assertEquals("POST", follow.method)
            assertTrue(follow.path!!, follow.path!!.contains("/ltk/v1/connections/user/"))
            assertTrue(follow.body.readUtf8().contains("i1"))

            vm.toggleInterest(boots)
            awaitLaunched()
            // Boots is dropped again after the 400, leaving only i1, and the refusal counts once
            // toward skip.
            assertEquals(listOf("i1"), vm.selectedInterestIds.toList())
            assertEquals(1, vm.failureCount)
        }
    }

    @Test
    fun failedFetchesShowTheErrorAndOfferSkipFromTheSecond() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":"bad request"}"""))
        server.enqueue(MockResponse().setBody("""{"recommended_grouped_interests":[]}"""))
        val vm = InterestSelectionVM(this)

        vm.fetchInterests()
        awaitLaunched()
        assertEquals(InterestSelectionVM.State.Error, vm.state)
        // After a single failure, skip is not yet offered.
        assertFalse(vm.canSkip)

        // a retry is allowed after an error; an empty answer counts as a failure too
        vm.fetchInterests()
        awaitLaunched()
        assertEquals(InterestSelectionVM.State.Error, vm.state)
        assertTrue(vm.canSkip)
        // Two requests prove that the retry after the error really went back to the server.
        assertEquals(2, server.requestCount)
    }

    /** Waits for the coroutines the VM launched in the test's scope. */
    private suspend fun CoroutineScope.awaitLaunched() =
        coroutineContext[Job]!!.children.toList().forEach { it.join() }
}
