/*
 * Builds the chat service as a Retrofit client on a MockWebServer. A Koin factory added beside the
 * app's modules wraps it in ConsumerChatRepository, so GenChatViewModel gets the local service. A
 * signed-in user with a known token is set before the view model is made. The server returns one
 * server-sent event stream, and the test pumps the main looper until streaming stops and a thread
 * id is set. It then checks the answer, the path, the Authorization header and the prompt in the
 * body.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatService
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import com.google.gson.Gson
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
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gen Chat: a prompt sent from the chat screen is streamed to the chat service with the
 * signed-in user's token, and the streamed events become the thread id and the assistant's
 * answer. The service is the app's Retrofit interface on a local server (ClientFactory's base is a
 * fixed host).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GenChatViewModelTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // The Gson converter lets the Retrofit interface encode request bodies as JSON.
        val service = Retrofit.Builder()
            .baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ConsumerChatService::class.java)
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            // The added module supplies the repository over the local service, built with its own
            // Gson.
            modules(rsKoinModules + module { factory { ConsumerChatRepository(service, Gson()) } })
        }
        // The token set here is the one the request's Authorization header is later compared
        // against.
        User.setCurrentUser("c@shop.example", "", AuthToken(type = "Bearer", accessToken = "tok"), null)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun promptIsStreamedAndTheAnswerShown() {
        // There are four events. thread_created gives the thread id, two text_delta pieces join
        // into the answer "Try a scarf", and response_completed ends streaming. A blank line ends
        // each event, as server-sent events require.
        server.enqueue(
            MockResponse().setHeader("Content-Type", "text/event-stream").setBody(
                "event: message\n" +
                    "data: {\"type\":\"thread_created\",\"data\":\"t1\"}\n\n" +
                    "data: {\"type\":\"text_delta\",\"data\":\"Try \"}\n\n" +
                    "data: {\"type\":\"text_delta\",\"data\":\"a scarf\"}\n\n" +
                    "data: {\"type\":\"response_completed\",\"data\":\"r1\"}\n\n"
            )
        )
        val vm = GenChatViewModel()

        vm.sendUserMessage("gift ideas for my mum")
        val deadline = System.currentTimeMillis() + 10_000
        // Idling the main looper runs posted work so state updates land. The loop ends once
        // streaming has stopped and a thread id exists, or after ten seconds.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while ((vm.isStreaming.value || vm.threadId.value == null) && System.currentTimeMillis() < deadline)

        assertEquals("t1", vm.threadId.value)
        assertFalse(vm.isStreaming.value)
        val answers = vm.messages.value.map { it.content }.filterIsInstance<MessageContent.Assistant>().map { it.content }
        // The assistant answers are passed as the failure message, so a mismatch shows what
        // arrived.
        assertTrue(answers.toString(), answers.contains(AssistantMessageContent.Text("Try a scarf")))
        // The stream was already answered, so this returns the recorded request without waiting.
        val request = server.takeRequest()
        assertEquals("/api/chat/v1/consumer/stream", request.path)
        assertEquals(AuthToken(type = "Bearer", accessToken = "tok").authorization, request.getHeader("Authorization"))
        assertTrue(request.body.readUtf8().contains("\"prompt\":\"gift ideas for my mum\""))
    }
}
