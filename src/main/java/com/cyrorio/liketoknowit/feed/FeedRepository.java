/*
 * Builds one feed page by chaining two network calls behind a MediatorLiveData. It first fetches
 * the activity page, then fetches likes for that page's LTK ids and attaches each matching Like to
 * its LTK. It posts a single combined ApiResponse. The likes call starts only after a successful,
 * non-empty activity page. Every failure collapses to ApiResponse.error(null). One shared instance
 * holds both fetchers for the process.
 */
package com.cyrorio.liketoknowit.feed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.feed.api.ActivityFeedFetcher;
import com.cyrorio.liketoknowit.feed.api.model.ActivitiesMainDelta;
import com.cyrorio.liketoknowit.likes.LikesRepository;
import com.cyrorio.liketoknowit.likes.model.Like;
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta;
import com.cyrorio.liketoknowit.utilities.DataUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository class that combines the data layer into one source
 * using the MediatorLiveData class.
 * Its getActivities() combines two separate
 * network calls into a LiveData wrapped ApiResponse
 */

public class FeedRepository {

    private ActivityFeedFetcher mActivityFeedFetcher = null;
    private LikesRepository mLikesRepository;
    /**
     * volatile lets other threads see a fully built instance under the double-checked locking in
     * get().
     */
    private static volatile FeedRepository sFeedRepository;

    //Prevent direct instantiation
    private FeedRepository(Context context) {
        mActivityFeedFetcher = new ActivityFeedFetcher(context);
        mLikesRepository = new LikesRepository(context);
    }

    //Make FeedRepository a thread-safe singleton
    public static FeedRepository get(Context context) {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each building one. A Context passed after the first call is ignored.
        if (sFeedRepository == null) {
            synchronized (FeedRepository.class) {
                if (sFeedRepository == null) {
                    sFeedRepository = new FeedRepository(context);
                }
            }
        }
        return sFeedRepository;
    }

    /**
     * A null cursor falls into the empty-cursor branch, so this always requests the first page.
     */
    MediatorLiveData<ApiResponse> getActivities() {
        return getActivities(null);
    }

    /**
     * Gets the LTKs from the network and then separately gets the likes for those LTKs, updates them as necessary and
     * then returns a LiveData object with the updated LTK data that can be observed.
     * @return LiveData that receives the combined response
     */
    MediatorLiveData<ApiResponse> getActivities(String cursor) {
        final MediatorLiveData<ApiResponse> result = new MediatorLiveData<>();
        final LiveData<ApiResponse> activitiesSource;
        // TextUtils.isEmpty treats both null and "" as meaning the first page. Any other value
        // continues from that cursor.
        if(TextUtils.isEmpty(cursor)) {
            activitiesSource = mActivityFeedFetcher.getActivities();
        } else {
            activitiesSource = mActivityFeedFetcher.getActivities(cursor);
        }

        result.addSource(activitiesSource, (Observer<ApiResponse>) activitiesDeltaResponse -> {
            // Detaching after the first emission means only one activity result is handled, so a
            // later emission cannot start a second likes fetch.
            result.removeSource(activitiesSource);
            if(activitiesDeltaResponse != null) {
                if(activitiesDeltaResponse.status == ApiResponse.Status.SUCCESS) {
                    ActivitiesMainDelta activitiesDelta = (ActivitiesMainDelta) activitiesDeltaResponse.data;
                    // An empty page skips the likes call and posts success with an empty list and
                    // no meta.
                    if(activitiesDelta != null && !DataUtilities.nullSafe(activitiesDelta.activities).isEmpty()) {
                        final LiveData<ApiResponse> likesSource = mLikesRepository.fetchLikesForLtkIds(activitiesDelta.getLtkIds());
                        result.addSource(likesSource, (Observer<ApiResponse>) likesDeltaResponse -> {
                            // As with the activities source, only the first likes emission is
                            // used.
                            result.removeSource(likesSource);
                            List<LtkWithPublisher> ltks = activitiesDelta.getLtks();
                            if(likesDeltaResponse != null) {
                                if(likesDeltaResponse.status == ApiResponse.Status.SUCCESS) {
                                    // A successful likes response with no likes still posts the
                                    // LTKs unchanged with their meta.
                                    if (likesDeltaResponse.data != null && !DataUtilities.nullSafe(((LikesMainDelta) likesDeltaResponse.data).getLikes()).isEmpty()) {
                                        List<Like> likes = ((LikesMainDelta) likesDeltaResponse.data).getLikes();
                                        for (Like like : likes) {
                                            // lowercase ltkId so it can be compared with the ltk ids
                                            like.setLtkId(like.getLtkId().toLowerCase());
                                        }
                                        // Each like is matched to the first LTK whose id equals
                                        // its lowercased id. The LTK side is not lowercased, so
                                        // only LTK ids already stored in lowercase can match.
                                        for (Like like: likes) {
                                            for (LtkWithPublisher ltk : ltks) {
                                                if (like.getLtkId().toLowerCase().equals(ltk.getLtk().id)) {
                                                    ltk.setLike(like);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // consolidate meta information as well.
                                    result.postValue(ApiResponse.success(ltks, activitiesDelta.getMeta()));
                                } else {
                                    // A failed likes call discards the already-fetched LTKs rather
                                    // than posting them without like state.
                                    result.postValue(ApiResponse.error(null));
                                }
                            } else {
                                result.postValue(ApiResponse.error(null));
                            }
                        });
                    } else {
                        result.postValue(ApiResponse.success(new ArrayList<>()));
                    }
                } else {
                    result.postValue(ApiResponse.error(null));
                }
            } else {
                result.postValue(ApiResponse.error(null));
            }
        });

        // The mediator is returned before either fetch finishes. Its sources are observed only
        // while it has an active observer, and postValue delivers results on the main thread.
        return result;
    }

}
