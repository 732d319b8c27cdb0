/*
 * Tracks in-flight uploads in a concurrent map and relays their lifecycle events to the static
 * LiveData and flow fields on UploadFileRequestBodyViewModel. An upload must be registered with
 * track before any event for it is reported, because events for unknown uploads are silently
 * dropped. Events arrive on two paths: the notify methods and cancel find entries by matching all
 * three UploadId fields, while the upload-service callbacks look them up directly by the string
 * key given to track. On both paths, success and error post the entry and then remove it from the
 * map, so later events for that upload are ignored.
 */
package com.cyrorio.liketoknowit.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableFloatStateOf
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import common.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import org.koin.core.component.KoinComponent
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class GlobalUploadRequestObserver: RequestObserverDelegate, KoinComponent {

    /**
     * Key is the id passed to track; the service callbacks use it directly as uploadInfo.uploadId,
     * so the two must be the same string.
     */
    private val currentUploads = ConcurrentHashMap<String, UploadEntity>()

    /**
     * Copies the values into a new list, so callers can iterate while callbacks add or remove
     * entries concurrently.
     */
    val activeUploads get() = currentUploads.values.toList()

    fun track(id: String, src: Uri, dest: Uri, uploadId: UploadId, postId: String?) {
        currentUploads[id] = UploadEntity(src, dest, uploadId ,postId)
    }

    /**
     * Linear scan that returns only the first match; if two keys hold equal UploadIds, the notify
     * methods reach just one of them.
     */
    private fun findEntityByUploadId(uploadId: UploadId): Map.Entry<String, UploadEntity>? {
        return currentUploads.entries.firstOrNull {
            it.value.uploadId.id == uploadId.id &&
            it.value.uploadId.timestamp == uploadId.timestamp &&
            it.value.uploadId.imageTimestamp == uploadId.imageTimestamp
        }
    }

    fun notifyStarted(uploadId: UploadId){
        findEntityByUploadId(uploadId)?.let{ entry ->
            (UploadFileRequestBodyViewModel.uploadStarted as MainThreadMediatorLiveData<UploadEntity>).postValue(entry.value)
        }
    }

    fun notifyProgress(uploadId: UploadId, percent: Float) {
        findEntityByUploadId(uploadId)?.let{ entry ->
            UploadFileRequestBodyViewModel.uploadProgress.postValue(
                Progress(
                    entry.value,
                    MutableStateFlow(mutableFloatStateOf(percent))
                )
            )
        }
    }


    /**
     * Every match posts uploadFinished, but progressComplete is posted only when the id fails the
     * video-extension check, so video uploads are not yet marked complete here.
     */
    fun notifySuccess(uploadId: UploadId, context: Context) {
        findEntityByUploadId(uploadId)?.let{ entry ->
            UploadFileRequestBodyViewModel.uploadFinished.postValue(entry.value)
            if (!DraftDataViewModel.isApprovedVideoExtension(entry.value.uploadId.id, context)) {
                // non-video uploads are complete at this point
                UploadFileRequestBodyViewModel.progressComplete.postValue(entry.value)
            }
            // Removed after posting, so a repeated notify for the same UploadId finds nothing and
            // does nothing.
            currentUploads.remove(entry.key)
        }
    }

    fun notifyError(uploadId: UploadId) {
        findEntityByUploadId(uploadId)?.let { entry ->
            UploadFileRequestBodyViewModel.uploadError.postValue(entry.value)
            // emit is a suspending call, so the shared-flow delivery runs in a coroutine on the
            // main scope while the LiveData post happens immediately.
            CoroutineScope.mainScope.launch {
                UploadFileRequestBodyViewModel.uploadErrorSharedFlow.emit(entry.value)
            }
            currentUploads.remove(entry.key)
        }
    }

    /**
     * Unlike the notify methods, this stops every key whose UploadId matches, not just the first,
     * and it leaves those entries in the map.
     */
    fun cancel(uploadId: UploadId) {
        Timber.d("pipCancel: cancel($uploadId)")
        val candidates = currentUploads
            .filter{
                Timber.d("pipCancel: cancel, comparing to ${it.value}")
                it.value.uploadId.id == uploadId.id &&
                it.value.uploadId.timestamp == uploadId.timestamp &&
                it.value.uploadId.imageTimestamp == uploadId.imageTimestamp
            }
        candidates.forEach {
            Timber.d("pipCancel: cancel, found ${it.key}, ${it.value}")
            UploadService.stopUpload(it.key)
        }
    }

    /**
     * Each progress event wraps the percent in a new state holder rather than updating a shared
     * one.
     */
    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        currentUploads[uploadInfo.uploadId]?.let {
            UploadFileRequestBodyViewModel.uploadProgress.postValue(
                Progress(
                    it,
                    MutableStateFlow(mutableFloatStateOf(uploadInfo.progressPercent))
                ))
        }
    }

    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        currentUploads[uploadInfo.uploadId]?.let {
            UploadFileRequestBodyViewModel.uploadFinished.postValue(it)
            if (!DraftDataViewModel.isApprovedVideoExtension(it.uploadId.id, context)) {
                // non-video uploads are complete at this point
                UploadFileRequestBodyViewModel.progressComplete.postValue(it)
            }
            currentUploads.remove(uploadInfo.uploadId)
        }
    }

    /**
     * The remove sits outside the let, so an unknown id still reaches it, where it is a harmless
     * no-op.
     */
    override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
        currentUploads[uploadInfo.uploadId]?.let {
            UploadFileRequestBodyViewModel.uploadError.postValue(it)
            CoroutineScope.mainScope.launch {
                UploadFileRequestBodyViewModel.uploadErrorSharedFlow.emit(it)
            }
        }
        currentUploads.remove(uploadInfo.uploadId)
    }

    /**
     * Left empty; cleanup is already done in onSuccess and onError.
     */
    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
    }

    override fun onCompletedWhileNotObserving() {
    }
}
