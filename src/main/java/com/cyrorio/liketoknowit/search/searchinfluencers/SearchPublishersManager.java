/*
 * Wraps the search API's publisher lookup so callers get a LiveData of matching profile ids,
 * authorized with the token supplied by the base fetcher.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers;

import androidx.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.api.BaseApiFetcher;
import com.cyrorio.liketoknowit.api.ClientFactory;
import com.cyrorio.liketoknowit.publishers.api.ProfileIds;

public final class SearchPublishersManager extends BaseApiFetcher<ProfileIds> {

    public SearchPublishersManager(Context context) {
        super(context);
    }

    /**
     * Searches for publishers
     * @param username The text to search publishers by
     */
    public LiveData<ApiResponse<ProfileIds>> searchPublishers(@NonNull String username) {
        // The username is passed through unchanged, with no trimming or empty-string check here.
        return ClientFactory.Companion.getSearchApiClient().searchPublishers(getAuthorizationToken(), username);
    }
}
