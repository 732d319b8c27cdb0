/*
 * Checks that the presentation service page view model, fed by one local API route, ends up with
 * the module ids of the page JSON it fetches. The test serves the route, builds the view model and
 * asks it to parse. It then waits on isParsed and compares the module ids.
 */
package com.cyrorio.liketoknowit.compose.presentationservice

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicepage.viewmodels.PresentationServicePageVM
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * A presentation service page, in the app as RsApplication starts it: the fetched page's modules
 * are the ones its composable draws.
 */
@RunWith(RobolectricTestRunner::class)
class PresentationServicePageVMTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aParsedPageHandsOverItsModules() {
        // The path ends in the same page id, v1_bubbles, that the view model is built with below.
        LocalApi.serve(mapOf("GET /api/presentation/modules/v1_bubbles" to {
            json("""{"modules":[{"id":"m1","optionsType":"v1_hashtag","options":{"key":"Beauty"}}]}""")
        }))
        val vm = PresentationServicePageVM("v1_bubbles", "1.000")

        vm.parsePage {}

        // Parsing finishes later, so the test waits for isParsed to turn true instead of reading
        // modules right after parsePage.
        awaitTrue("page parsed") { vm.isParsed.value }
        assertEquals(listOf("m1"), vm.modules.map { it.id })
    }
}
