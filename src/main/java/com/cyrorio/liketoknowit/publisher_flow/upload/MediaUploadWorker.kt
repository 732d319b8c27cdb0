/*
 * Runs one background upload of a local media file as a WorkManager coroutine job. It checks the
 * input and the file, tries to become a foreground job with a notification, then sends the file in
 * a PUT through a shared OkHttp client while throttled progress goes to the global observer. Each
 * attempt ends in one of three ways: success cleans up local state, a retryable error returns
 * retry, and a terminal error saves the input with an error category to PendingUploadStore.
 * currentCall ties the HTTP call to coroutine cancellation, so stopping the work aborts the
 * transfer.
 */
package com.cyrorio.liketoknowit.publisher_flow.upload

import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.fullstory.FS
import com.cyrorio.liketoknowit.app.GlobalUploadRequestObserver
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source
import timber.log.Timber

/**
 * Uploads one staged media file with a PUT to its server URL, reporting progress to the
 * global upload observer and retrying failures while [MediaUploadRetryPolicy] allows it.
 */
class MediaUploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    // Only available once the active-uploads startup has been initialized.
    private val observer: GlobalUploadRequestObserver?
        get() = if (ActiveUploadsStartup.isInitialized) ActiveUploadsStartup.globalUploadRequestObserver else null

    /**
     * Written in performPut on an IO thread and read by the cancellation handler, which may run on
     * another thread; volatile makes the new call visible there.
     */
    @Volatile
    private var currentCall: Call? = null

    override suspend fun doWork(): Result {
        // A null result means inputData could not be read as a MediaUploadInput; the input is the
        // same on every attempt, so the work fails at once instead of retrying.
        val input = MediaUploadInput.from(inputData)
        if (input == null) {
            Timber.tag(LOG_TAG).e("missing/invalid input data; failing")
            return Result.failure()
        }

        val file = File(input.filePath)
        // File.length() is 0 for a file that does not exist. An empty file takes the same terminal
        // path as a missing one, and the retry policy is never asked.
        if (!file.exists() || file.length() == 0L) {
            // A missing or empty staged file is a terminal local failure.
            Timber.tag(LOG_TAG).e("upload file missing: %s", input.filePath)
            // runCatching keeps a failed save from stopping the observer and telemetry from
            // hearing about the failure.
            runCatching {
                PendingUploadStore.save(
                    applicationContext,
                    MediaUploadManager.workName(input.uploadId),
                    input.copy(errorCategory = MediaUploadErrorCategory.LOCAL.name),
                )
            }
            observer?.notifyError(input.uploadId)
            UploadTelemetry.failed(
                input.mediaType,
                runAttemptCount,
                httpStatus = null,
                category = MediaUploadErrorCategory.LOCAL,
                postId = input.postId,
            )
            return Result.failure()
        }

        // A thrown error is logged and the upload goes on without the notification.
        runCatching {
            setForeground(buildForegroundInfo(input.mediaType))
        }.onFailure { throwable ->
            Timber.tag(LOG_TAG).w(throwable, "setForeground failed; continuing in background")
        }

        // runAttemptCount is zero-based and goes up with each retry, so retried runs skip
        // notifyStarted and the started event, which records the file size.
        if (runAttemptCount == 0) {
            // Start is reported only on the first attempt.
            observer?.notifyStarted(input.uploadId)
            UploadTelemetry.started(input.mediaType, file.length(), input.postId)
        }

        return withContext(Dispatchers.IO) {
            // Cancelling the coroutine cancels the in-flight HTTP call.
            @OptIn(InternalCoroutinesApi::class)
            val disposable = coroutineContext[Job]?.invokeOnCompletion(onCancelling = true) {
                currentCall?.cancel()
            }
            // Only the PUT is timed. nanoTime is monotonic, so a 2_500_000_000 ns span becomes
            // 2500 ms.
            val startNanos = System.nanoTime()
            try {
                val putResult = performPut(file, input)
                if (putResult.code in 200..299) {
                    val durationMs = (System.nanoTime() - startNanos) / 1_000_000L
                    // Cleanup runs before notifySuccess, so the observer hears of success only
                    // after the private copy and the pending record are handled.
                    MediaUploadManager.deletePrivateCopy(applicationContext, input)
                    PendingUploadStore.remove(
                        applicationContext,
                        MediaUploadManager.workName(input.uploadId),
                    )
                    observer?.notifySuccess(input.uploadId, applicationContext)
                    UploadTelemetry.succeeded(
                        input.mediaType,
                        runAttemptCount,
                        durationMs,
                        input.postId,
                    )
                    Result.success()
                } else {
                    // The error category is derived from the status code and the error body.
                    val category = MediaUploadErrorCategory.fromHttpCode(putResult.code, putResult.body)
                    terminalOrRetry(input, category, putResult.code)
                }
            } catch (throwable: Throwable) {
                // A cancelled call surfaces here as an exception; checking isStopped first keeps
                // it from being classified by fromThrowable and counted as an upload error.
                if (isStopped) {
                    // Stopped work is retried later.
                    Result.retry()
                } else terminalOrRetry(input, MediaUploadErrorCategory.fromThrowable(throwable), httpStatus = null)
            } finally {
                // Disposing the handler stops a later job cancellation from cancelling a call that
                // already finished; clearing currentCall drops the reference.
                disposable?.dispose()
                currentCall = null
            }
        }
    }

    // Retries while the policy allows it; otherwise records the error, notifies the
    // observer and fails the work.
    private fun terminalOrRetry(
        input: MediaUploadInput,
        category: MediaUploadErrorCategory,
        httpStatus: Int?,
    ): Result {
        // The decision goes to the policy with the zero-based attempt and MAX_ATTEMPTS. A retry
        // only records telemetry, so the observer hears nothing until success or a terminal
        // failure.
        if (MediaUploadRetryPolicy.shouldRetry(
                category = category,
                attempt = runAttemptCount,
                maxAttempts = MAX_ATTEMPTS,
            )
        ) {
            UploadTelemetry.retry(input.mediaType, runAttemptCount, httpStatus, category, input.postId)
            return Result.retry()
        }
        // Record the terminal error in the pending upload store.
        runCatching {
            PendingUploadStore.save(
                applicationContext,
                MediaUploadManager.workName(input.uploadId),
                input.copy(errorCategory = category.name),
            )
        }
        observer?.notifyError(input.uploadId)
        UploadTelemetry.failed(input.mediaType, runAttemptCount, httpStatus, category, input.postId)
        return Result.failure()
    }

    /**
     * Network errors from execute propagate as IOException to doWork's catch block.
     */
    @Throws(IOException::class)
    private fun performPut(file: File, input: MediaUploadInput): PutResult {
        // A malformed content type gives null, and the body is then sent without a Content-Type.
        val mediaType = input.contentType.toMediaTypeOrNull()
        // The body reports a fraction from 0 to 1, which is scaled to a percentage; 0.42 becomes
        // 42f.
        val body = ProgressRequestBody(file, mediaType) { progress ->
            observer?.notifyProgress(input.uploadId, progress * 100f)
        }
        // The ACL header is added unless omitAcl is set.
        val request = Request.Builder()
            .url(input.serverUrl)
            .put(body)
            .apply { if (!input.omitAcl) addHeader("X-Amz-Acl", "public-read") }
            .build()
        val call = client.newCall(request)
        // Stored before the blocking execute, so the cancellation handler can reach the call while
        // it runs.
        currentCall = call
        return call.execute().use { response ->
            // Non-2xx responses keep up to MAX_ERROR_BODY_BYTES of the body for
            // error classification; successful responses skip the read.
            val body = if (response.code in 200..299) {
                null
            } else {
                // peekBody reads at most MAX_ERROR_BODY_BYTES without consuming the response; a
                // failed read leaves the body null, and classification then uses only the status
                // code.
                runCatching { response.peekBody(MAX_ERROR_BODY_BYTES).string() }.getOrNull()
            }
            PutResult(code = response.code, body = body)
        }
    }

    private fun buildForegroundInfo(mediaType: String): ForegroundInfo {
        // Falls back to the active_uploads string as channel id when the startup channel id is unavailable.
        val channelId = runCatching { ActiveUploadsStartup.activeUploadsNotificationChannelId }
            .getOrElse {
                applicationContext.getString(com.cyrorio.liketoknowit.R.string.active_uploads)
            }
        val title = applicationContext.getString(
            com.cyrorio.liketoknowit.R.string.uploading_published_media_in_progress,
        )
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(com.cyrorio.liketoknowit.R.drawable.ic_shutter_heart_vector_png)
            .setContentTitle(title)
            .setOngoing(true)
            .setProgress(0, 0, true)
            .build()
        // The constructor taking a service type is used only on API 29 and above, where it
        // declares the job as data sync.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    /**
     * body is null for 2xx responses or when the error body could not be read.
     */
    private data class PutResult(val code: Int, val body: String?)

    private class ProgressRequestBody(
        private val file: File,
        private val mediaType: MediaType?,
        private val onProgress: (Float) -> Unit,
    ) : RequestBody() {
        override fun contentType(): MediaType? = mediaType

        /**
         * A known length lets OkHttp send a Content-Length header instead of a chunked body.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            // coerceAtLeast(1) prevents division by zero if the file was emptied after doWork's
            // check.
            val total = file.length().coerceAtLeast(1L)
            var written = 0L
            // lastPct -1 and lastEmitMs 0 make the first chunk eligible. For a 10 MiB file, the
            // first 65536-byte read gives pct 0, which differs from -1, and elapsedRealtime minus
            // 0 passes the throttle, so a progress report is sent at once.
            var lastPct = -1
            var lastEmitMs = 0L
            file.source().use { source ->
                val buffer = Buffer()
                while (true) {
                    val read = source.read(buffer, BUFFER_SIZE)
                    if (read == -1L) break
                    sink.write(buffer, read)
                    written += read
                    // Integer division rounds down, so pct reaches 100 only when every byte has
                    // been written.
                    val pct = (written * 100 / total).toInt()
                    val now = SystemClock.elapsedRealtime()
                    // Report only on a whole-percent change, at most once per
                    // PROGRESS_THROTTLE_MS, but always at 100%.
                    if (pct != lastPct && (pct >= 100 || now - lastEmitMs >= PROGRESS_THROTTLE_MS)) {
                        // The listener gets the exact fraction rather than the rounded pct.
                        onProgress((written.toFloat() / total.toFloat()).coerceIn(0f, 1f))
                        lastPct = pct
                        lastEmitMs = now
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "upload84"
        private const val NOTIFICATION_ID = 8400
        private const val MAX_ERROR_BODY_BYTES = 2048L
        private const val BUFFER_SIZE = 65536L
        private const val PROGRESS_THROTTLE_MS = 2_000L

        /**
         * Public, so other code can refer to the same attempt limit.
         */
        const val MAX_ATTEMPTS = 8

        const val WORK_TAG = "media-upload"
        const val WORK_TS_TAG_PREFIX = "media-upload-ts-"

        /**
         * Built lazily on the first PUT and shared by every worker in the process. Connection
         * failures are retried by OkHttp itself, apart from WorkManager's retries.
         */
        private val client: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
            // FullStory network instrumentation.
            FS.okhttp_addInterceptors(builder)
            builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)  // large bodies outlive the default; cancel-on-Job guards stops
                .callTimeout(0, TimeUnit.SECONDS)   // unlimited whole-call (see writeTimeout note)
                .retryOnConnectionFailure(true)
                .build()
        }
    }
}
