/*
 * Holds the upload streams in one object, so each exists once per process and a value posted by
 * any sender reaches every observer. Most events carry the UploadEntity they concern, while
 * progress carries a Progress. The shared flow and the subject deliver only to those subscribed at
 * the moment of emission, and nothing is replayed to later subscribers.
 */
package com.cyrorio.liketoknowit.publisher_flow.progressrequestbody

import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-wide upload events: the upload observer and the upload screens post here, and the create
 * post, post confirmation, posts in process and web posting screens follow them.
 */
object UploadFileRequestBodyViewModel {

    val uploadStarted = MainThreadMediatorLiveData<UploadEntity>()

    val uploadStartedTimedOut = MainThreadMediatorLiveData<UploadEntity>()

    /**
     * The percentage changes inside each posted Progress's own state flow, so it can move without
     * a new value being posted here.
     */
    val uploadProgress = MainThreadMediatorLiveData<Progress>()

    val uploadFinished = MainThreadMediatorLiveData<UploadEntity>()

    /** Posted when the uploaded media needs no further processing. */
    val progressComplete = MainThreadMediatorLiveData<UploadEntity>()

    val uploadVerifiedComplete = MainThreadMediatorLiveData<UploadEntity>()

    val uploadError = MainThreadMediatorLiveData<UploadEntity>()

    /** Each failed upload, for screens that offer a retry. */
    val uploadErrorSharedFlow = MutableSharedFlow<UploadEntity>(extraBufferCapacity = 16)

    /** What the post confirmation screen tells the creator after a failed save. */
    val uploadErrorAction: PublishSubject<Pair<DraftStatus, UploadEntity?>> = PublishSubject.create()
}
