/*
 * Decides which posted look, if any, each screenshot shows, then likes the matches and saves the
 * screenshots. For every screenshot with an existing file, candidates come from the response's
 * links keyed by its fingerprint. Each candidate image is downloaded with a blocking Glide call
 * and compared with the screenshot; the first match sets the screenshot's ltkId and adds one Like
 * per ltkId. After the loop the likes go to the likes API, and the replies are observed through
 * searchManager's resultSource, so saving waits on them when there are likes. Because the
 * downloads block, handle must run off the main thread.
 */
package com.cyrorio.liketoknowit.screenshots.api

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.likes.api.LikeRequest
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.screenshots.ImageProcessingController
import com.cyrorio.liketoknowit.screenshots.OpenCVImage
import com.cyrorio.liketoknowit.screenshots.Screenshot
import com.cyrorio.liketoknowit.utilities.MathUtils
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

import java.util.Date

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class SearchResultsHandler(private val screenshots: List<Screenshot>,
                           private val apiResponse: ApiResponse<LinksMainDelta>?,
                           private val context: Context,
                           private val searchManager: FingerprintSearchManager,
                           private val lifeCycle: Lifecycle) {

    fun handle() {
        // Keyed by ltkId, so two screenshots matching the same post yield one Like and one match
        // event, though totalResults still counts each of them.
        val likesMap = HashMap<String, Like>()
        for (screenshot in screenshots) {
            AmplitudeTrackingManager.incrementProperty("shots-processed-total", 1)
            // A missing or deleted file skips only this screenshot; later screenshots are still
            // processed.
            if ((screenshot.file == null) || !(screenshot.file?.exists() == true)) {
                AmplitudeTrackingManager.falseposAbandon()
                continue
            } else {
                val dataOutcome = apiResponse?.data
                // A null response, null data or an empty link map skips comparison entirely and
                // marks the screenshot UNDEFINED in the else branch.
                if (dataOutcome?.links?.isEmpty() == false) {
                    val copyFile = screenshot.file
                    var isMatch = false
                    // The screenshot is decoded once here and compared against every candidate
                    // below.
                    val originalBitmap = OpenCVImage(copyFile, context)
                    val linkCases = dataOutcome.links[screenshot.fingerprint] ?: emptyList()
                    val count = linkCases.count()
                    if (count > 0) {
                        AmplitudeTrackingManager.falseposStart(count)
                        var fPosCounter = 0
                        for (linkCase in linkCases) {
                            try {
                                val url = NetworkImageHelper.get().getSizedImageWithFixedScaleURL(linkCase.imageUrl, 400)
                                // SIZE_ORIGINAL keeps the downloaded pixels unscaled, DATA caches
                                // the fetched bytes on disk so a repeated URL is not fetched
                                // again, and get() blocks until the bitmap arrives or throws.
                                val bitmap = Glide.with(context)
                                        .asBitmap()
                                        .load(url)
                                        .listener(BitmapRequestListener(url))
                                        .format(DecodeFormat.PREFER_ARGB_8888)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .get()
                                // Only a bitmap whose allocation holds exactly its pixel rows is
                                // compared: a 300 by 200 ARGB_8888 image has 1200 row bytes and
                                // needs 240000 bytes, so a larger reused buffer is counted as
                                // forgiven instead.
                                if ((bitmap != null) && (bitmap.rowBytes * bitmap.height == bitmap.allocationByteCount)) {
                                    Timber.d("bitmap isn't null")
                                    val image = OpenCVImage(bitmap)
                                    isMatch = ImageProcessingController.getImageProcessingController().isQuery(originalBitmap, image)
                                    Timber.d("isMatch ================$isMatch")
                                    if (isMatch) {
                                        AmplitudeTrackingManager.falseposMatch(count, fPosCounter)
                                        // ltkId is set before the duplicate check, so a repeated
                                        // match still labels this screenshot.
                                        screenshot.ltkId = linkCase.ltkId
                                        Timber.d("SCREENSHOT ================ ID")
                                        if (!likesMap.containsKey(screenshot.ltkId)) {
                                            val like = Like(linkCase)
                                            likesMap[screenshot.ltkId] = like
                                            val creationTime = System.currentTimeMillis()
                                            val delta = creationTime - screenshot.creationDate
                                            // Integer division already truncates, so a delta of
                                            // 150000 ms gives 2 minutes and roundToInt changes
                                            // nothing.
                                            val minutes = (delta / 1000 / 60).toFloat().roundToInt()
                                            AmplitudeTrackingManager.screenshotMatched(like = like, assetAgeMin = MathUtils.round(minutes.toFloat(), 1).toLong())
                                            AmplitudeTrackingManager.incrementProperty("shots-matched-total", 1)
                                            AmplitudeTrackingManager.setProperty("last-match-id", screenshot.ltkId)
                                            AmplitudeTrackingManager.setProperty("last-match-image", linkCase.imageUrl)
                                            AmplitudeTrackingManager.setProperty("last-match-date", Date(creationTime))
                                        }
                                        searchManager.totalResults += 1
                                        break //we got a match. Stop processing
                                    } else {
                                        searchManager.totalNumberOfUnsuccessfulChecks += fPosCounter
                                        fPosCounter += 1
                                    }
                                } else {
                                    if (bitmap == null) {
                                        Timber.d("bitmap is null")
                                    } else {
                                        Timber.d("bitmap's allocation bytes is incorrect")
                                    }
                                    AmplitudeTrackingManager.falseposForgiven(screenshots.size, fPosCounter)
                                    searchManager.totalNumberOfForgivenApiResponses += 1
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        Timber.d("linksCount == 0")
                    }
                    // isMatch is true here only when the loop broke on a match; a screenshot with
                    // a missing file never reaches this point, so its ltkId is left as it was.
                    if (!isMatch) {
                        Timber.d("SCREENSHOT ================ NONE")
                        AmplitudeTrackingManager.falseposReject(count)
                        screenshot.ltkId = "UNDEFINED"
                    }
                } else {
                    Timber.d("no results")
                    screenshot.ltkId = "UNDEFINED"
                }
            }
        }
        val newLikes = likesMap.values.toMutableList()
        if (newLikes.size > 0) {
            val singleLike = newLikes[0]
            // Without a token the method returns before liking anything, and the screenshots are
            // not saved.
            val token = searchManager.authorizationToken ?: return
            // Today's like API likes one post a call: the others are sent at once, the first one's answer goes on.
            newLikes.drop(1).forEach { ClientFactory.likesApiClientRx.likeLtkRx(token, LikeRequest(it.ltkId)).subscribe({}, Timber::e) }
            val likeApiResponseCall = ClientFactory.likesApiClient.likeLtk(token, LikeRequest(singleLike.ltkId))
            // The observer detaches itself first, so only the first emission of the call is
            // handled.
            searchManager.resultSource.addSource(likeApiResponseCall) {
                searchManager.resultSource.removeSource(likeApiResponseCall)
                if (it != null && it.status == ApiResponse.Status.SUCCESS) {
                    // saveLike runs on the IO dispatcher in the lifecycle's scope, so it is
                    // cancelled if that lifecycle ends and may still be running when the fetch
                    // below starts.
                    lifeCycle.coroutineScope.launch(Dispatchers.IO) {
                        searchManager.saveLike(singleLike)
                    }
                    val include = arrayOf("ltks", "profiles", "products")
                    // The ids include likes sent through Rx, whose own requests may not have
                    // completed yet.
                    val ids = searchManager.getLtkIds(newLikes)
                    val getLikeApiResponseCall = searchManager.likesRepository.fetchLikesForLtkIds(ids, include, lifeCycle.coroutineScope)
                    // A null call or a reply that is not SUCCESS ends the chain with no
                    // notification and no saved screenshots.
                    if (getLikeApiResponseCall != null) {
                        searchManager.resultSource.addSource(getLikeApiResponseCall) { getLikesApiRes ->
                            searchManager.resultSource.removeSource(getLikeApiResponseCall)
                            if (getLikesApiRes != null) {
                                if (getLikesApiRes.status == ApiResponse.Status.SUCCESS) {
                                    searchManager.showNotification(getLikesApiRes.data, context)
                                    searchManager.saveScreenshots(screenshots, lifeCycle)
                                    Timber.d("FINISH 2 ==================================================")
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Timber.d("FINISH 1 ==================================================")
            // With no matches the screenshots are saved straight away, including those marked
            // UNDEFINED.
            searchManager.saveScreenshots(screenshots, lifeCycle)
        }
    }
}
