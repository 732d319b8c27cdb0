/*
 * Drives a CommentSheetVM against canned HTTP answers. A route table maps method-and-path keys to
 * handlers that build MockResponses, and LocalApi.serve installs it before each test; stopKoin
 * after each test tears down the app's dependency graph. Each test first loads the post's comments
 * and polls the VM's state, because loading and posting finish asynchronously. Only then does it
 * submit a comment or a report and wait again, this time for the error or toast that the server's
 * answer leaves. Sent bodies are read back from LocalApi's recorded requests.
 */
package com.cyrorio.liketoknowit.compose.comments

import com.cyrorio.liketoknowit.compose.comments.report.CommentReportReason
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType
import com.cyrorio.liketoknowit.start.LocalApi
import com.cyrorio.liketoknowit.start.LocalApi.awaitTrue
import com.cyrorio.liketoknowit.start.LocalApi.json
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Comments, in the app as RsApplication starts it: the comment sheet's VM (made as the
 * post hero makes it) loads the post's comments as threads with their authors and reports the
 * top-level count; a comment the server refuses is taken back and its text restored with the error;
 * a report sends the chosen reason and the report type's wire value, and tells whether it was taken.
 */
@RunWith(RobolectricTestRunner::class)
class CommentSheetVMTest {

    /**
     * There are three canned answers. The comment list has two top-level comments and one reply
     * whose parent_comment_id points at the first, with a commenters list matched by commenter_id.
     * Posting a comment always answers 429. The flags route decides its answer by what the body
     * names.
     */
    private val routes: Map<String, (RecordedRequest) -> MockResponse> = mapOf(
        "GET /api/ltk/commenting/v1/posts/p1/comments" to {
            json(
                """{"comments":[{"id":"c1","comment":"Love it","commenter_id":"a1"},""" +
                    """{"id":"c2","comment":"Where from?","commenter_id":"a2"},""" +
                    """{"id":"c3","comment":"Same!","commenter_id":"a2","parent_comment_id":"c1"}],""" +
                    """"commenters":[{"id":"a1","display_name":"Ann"},{"id":"a2","display_name":"Bea"}],""" +
                    """"meta":{}}"""
            )
        },
        "POST /api/ltk/commenting/v1/comments/" to {
            // The test expects this 429 with a detail message to surface as
            // CommentError.RateLimit.
            json("""{"detail":"Too many comments, try later"}""").setResponseCode(429)
        },
        // a report of a comment the server knows (c1) is taken; any other is refused
        "POST /api/ltk/commenting/v1/flags" to { request ->
            if ("\"c1\"" in request.body.peek().readUtf8()) json("""{"status":"received"}""").setResponseCode(201)
            else json("""{"detail":"no such comment"}""").setResponseCode(404)
        },
    )

    @Before
    fun setUp() {
        LocalApi.serve(routes)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun loadsThreadsAndRestoresARefusedComment() {
        // The value -1 shows the count callback never ran. After loading it must hold 2, the
        // top-level count, not 3, which would include the reply.
        var shownCount = -1
        val vm = CommentSheetVM(postId = "p1", currentUserId = "me", onCommentCountChanged = { shownCount = it })
        vm.loadComments()
        // The wait checks both trees and isLoading, so the assertions read the state after the
        // load has finished, not just after it started.
        awaitTrue("comments loaded") { vm.state.value.trees.isNotEmpty() && !vm.state.value.isLoading }

        val trees = vm.state.value.trees
        // Roots keep the server's order, and the reply c3 appears only under c1, never as a root.
        assertEquals(listOf("c1", "c2"), trees.map { it.root.comment.id })
        assertEquals(listOf("Ann", "Bea"), trees.map { it.root.author?.displayName })
        assertEquals(listOf("c3"), trees[0].replies.map { it.comment.id })
        assertEquals(2, vm.state.value.commentCount)
        assertEquals(2, shownCount)

        // The padded text shows that input is trimmed: the restored text and the posted body both
        // carry it without the spaces.
        vm.updateInputText("  Great look  ")
        vm.submitComment()
        awaitTrue("refused comment restored") { vm.state.value.error != null }
        assertEquals(CommentError.RateLimit, vm.state.value.error)
        assertEquals("Great look", vm.state.value.inputText)
        // The refused comment is gone again, so the trees match the two loaded roots.
        assertEquals(listOf("c1", "c2"), vm.state.value.trees.map { it.root.comment.id })
        // single() also proves exactly one POST was made for the comment.
        val posted = LocalApi.requestsTo("/api/ltk/commenting/v1/comments/").single().body.readUtf8()
        assertEquals(true, "Great look" in posted && "p1" in posted)
    }

    @Test
    fun reportsACommentAndTellsWhenTheReportIsRefused() {
        val vm = CommentSheetVM(postId = "p1", currentUserId = "me", onCommentCountChanged = {})
        vm.loadComments()
        awaitTrue("comments loaded") { vm.state.value.trees.isNotEmpty() && !vm.state.value.isLoading }
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // Destructures the two roots in their loaded order, c1 then c2.
        val (first, second) = vm.state.value.trees.map { it.root }

        // The note is empty and the reason is SPAM. The flags route accepts this report because
        // its body names c1.
        vm.submitReport(context, first, CommentReportReason.SPAM, CommentReportType.COMMENT, "")
        awaitTrue("report answered") { vm.state.value.toast != null }
        assertEquals(CommentToast.ReportSuccess, vm.state.value.toast)
        val sent = LocalApi.requestsTo("/api/ltk/commenting/v1/flags").single().body.readUtf8()
        // the type goes as its wire value ("comment", the request's default, so left out), not as the enum's name
        assertEquals(true, "Shopper: Spam" in sent && "\"c1\"" in sent && "COMMENT" !in sent)

        // Clearing first means the next wait sees only the new toast; otherwise the earlier
        // ReportSuccess would satisfy it at once.
        vm.clearToast()
        // The second root is not c1, so the route answers 404, which must come back as
        // ReportError.
        vm.submitReport(context, second, CommentReportReason.OTHER, CommentReportType.COMMENT, "  Wrong link ")
        awaitTrue("refused report answered") { vm.state.value.toast != null }
        assertEquals(CommentToast.ReportError, vm.state.value.toast)
    }
}
