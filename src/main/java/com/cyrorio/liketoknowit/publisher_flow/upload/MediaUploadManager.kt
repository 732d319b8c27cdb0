package com.cyrorio.liketoknowit.publisher_flow.upload

import android.content.Context
import android.net.Uri
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import common.CoroutineScope
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Single externally-visible API for the media-upload subsystem. Uploads are
 * enqueued, retried, dismissed and queried through here.
 */
object MediaUploadManager {

    /**
     * Only the two timestamps form the name, not the file name: timestamp 1000 and imageTimestamp
     * 2000 give "media-upload-1000-2000". Two uploads that share both timestamps get the same
     * name, and the REPLACE policy then swaps the later one in.
     */
    fun workName(uploadId: UploadId): String =
        "media-upload-${uploadId.timestamp}-${uploadId.imageTimestamp}"

    /**
     * This prefix must match the one activeUploadTimestamps filters on and strips.
     */
    private fun tsTag(timestamp: Long): String = "media-upload-ts-$timestamp"

    /**
     * Enqueue a media upload. Returns the unique work name right away; the copy
     * into app-private storage and the WorkManager enqueue run on the IO scope.
     * If the copy fails the original file is uploaded instead. If WorkManager
     * does not accept the work, the observer's error path is notified so the
     * upload does not stay stuck at 0%.
     */
    fun enqueue(
        context: Context,
        serverUrl: String,
        file: File,
        contentType: String,
        omitAcl: Boolean,
        timestamp: Long,
        imageTimestamp: Long,
        postId: String?,
        srcUri: String,
        destUri: String
    ): String {
        val uploadId = UploadId(file.name, timestamp, imageTimestamp)
        val name = workName(uploadId)
        // The name is returned before this block runs, so the work may not be enqueued yet when
        // the caller gets it.
        CoroutineScope.ioScope.launch {
            val privateFile = copyToPrivate(context, file, uploadId) ?: file
            val input = MediaUploadInput(
                serverUrl = serverUrl,
                filePath = privateFile.absolutePath,
                contentType = contentType,
                omitAcl = omitAcl,
                timestamp = timestamp,
                imageTimestamp = imageTimestamp,
                postId = postId,
                fileName = file.name,
                srcUri = srcUri,
                destUri = destUri
            )
            // Without an initialized observer, nothing is notified and the failure is only lost
            // here.
            if (enqueueInput(context, input) == null && ActiveUploadsStartup.isInitialized()) {
                Timber.tag("upload84").e("background enqueue failed for %s; surfacing uploadError", name)
                ActiveUploadsStartup.globalUploadRequestObserver.notifyError(uploadId)
            }
        }
        return name
    }

    private fun privateDir(context: Context): File {
        val dir = File(context.applicationContext.filesDir, "upload84")
        dir.mkdirs()
        return dir
    }

    /** Copies [file] into app-private storage; returns null if the copy fails. */
    internal fun copyToPrivate(context: Context, file: File, uploadId: UploadId): File? {
        return try {
            // Putting the work name in front keeps two uploads of the same file name from
            // overwriting each other's copy.
            val target = File(privateDir(context), workName(uploadId) + "_" + file.name)
            // When the file already is the target, copying it onto itself is skipped.
            if (target.absolutePath != file.absolutePath) {
                file.copyTo(target, overwrite = true)
            }
            target
        } catch (t: Throwable) {
            Timber.tag("upload84").w(t, "copyToPrivate failed; using original")
            null
        }
    }

    /** Deletes the media file of [input] only if it lives in the app-private upload directory. */
    fun deletePrivateCopy(context: Context, input: MediaUploadInput) {
        runCatching {
            val file = File(input.filePath)
            // The folder name matches privateDir, so an original file used after a failed copy is
            // never deleted.
            if (file.parentFile?.name == "upload84") {
                file.delete()
            }
        }
    }

    internal fun enqueueInput(context: Context, input: MediaUploadInput): String? {
        val workName = workName(input.uploadId)
        val request = OneTimeWorkRequest.Builder(MediaUploadWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInputData(input.toData())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .addTag("media-upload")
            .addTag(tsTag(input.timestamp))
            .addTag(tsTag(input.imageTimestamp))
            .build()

        // Track this in the observer before enqueuing, so a caller reading the
        // progress for this uploadId right afterwards already sees it as tracked.
        // Skipped when ActiveUploadsStartup hasn't been initialized yet.
        if (ActiveUploadsStartup.isInitialized()) {
            ActiveUploadsStartup.globalUploadRequestObserver.track(
                workName,
                Uri.parse(input.filePath),
                Uri.parse(input.destUri),
                input.uploadId,
                input.postId
            )
        }

        return try {
            // Record the input first so a later retry still has something to rebuild.
            PendingUploadStore.save(context.applicationContext, workName, input)
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
            Timber.tag("upload84").d("enqueued %s (omitAcl=%s)", workName, input.omitAcl)
            workName
        } catch (t: Throwable) {
            Timber.tag("upload84").e(t, "failed to enqueue %s", workName)
            null
        }
    }

    /**
     * Retry a failed media upload by rebuilding and re-enqueueing it from the
     * input snapshot saved at enqueue time (see [enqueueInput]). Returns false if
     * there is no snapshot or the media file is gone.
     */
    fun retry(context: Context, uploadId: UploadId): Boolean {
        val workName = workName(uploadId)
        val saved = PendingUploadStore.get(context, workName) ?: return false
        if (!File(saved.filePath).exists()) {
            Timber.tag("upload84").w("retry: media file gone for %s", uploadId)
            return false
        }
        // Clearing lastError keeps the new attempt from starting with the previous failure
        // recorded.
        return enqueueInput(context, saved.copy(errorCategory = null)) != null
    }

    /**
     * Clean up a failed upload the user chose to skip/delete -- cancels the
     * WorkManager entry, removes the app-private media copy and forgets the
     * retry input snapshot.
     */
    fun dismiss(context: Context, uploadId: UploadId) {
        val workName = workName(uploadId)
        runCatching {
            // A failed cancel must not stop the copy and snapshot cleanup that follows.
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(workName)
        }
        // This read must come before remove below, since the saved filePath is what locates the
        // copy.
        PendingUploadStore.get(context, workName)?.let { deletePrivateCopy(context, it) }
        PendingUploadStore.remove(context.applicationContext, workName)
    }

    /**
     * Whether any WorkInfo for [uploadId] hasn't reached a terminal state
     * (SUCCEEDED / FAILED / CANCELLED). Blocks on the WorkManager query, so it
     * must not be called from the main thread. Returns null if the query fails.
     */
    fun isWorkActive(context: Context, uploadId: UploadId): Boolean? {
        return try {
            val infos = WorkManager.getInstance(context.applicationContext)
                .getWorkInfosForUniqueWork(workName(uploadId))
                .get()
            // An empty result means no work under this name, which counts as not active.
            infos.any { !it.state.isFinished }
        } catch (t: Throwable) {
            Timber.tag("upload84").w(t, "isWorkActive query failed for %s", uploadId)
            null
        }
    }

    /**
     * The set of upload timestamps that currently have at least one media-upload
     * WorkRequest in a non-terminal state, read back from the timestamp tags added
     * at enqueue time. Returns null if the query itself fails.
     */
    fun activeUploadTimestamps(context: Context): Set<Long>? {
        return try {
            WorkManager.getInstance(context.applicationContext)
                .getWorkInfosByTag("media-upload")
                .get()
                .asSequence()
                .filterNot { it.state.isFinished }
                .flatMap { it.tags.asSequence() }
                .filter { it.startsWith("media-upload-ts-") }
                .mapNotNull { it.removePrefix("media-upload-ts-").toLongOrNull() }
                .toSet()
        } catch (t: Throwable) {
            Timber.tag("upload84").w(t, "activeUploadTimestamps query failed; treating state as unknown")
            null
        }
    }
}
