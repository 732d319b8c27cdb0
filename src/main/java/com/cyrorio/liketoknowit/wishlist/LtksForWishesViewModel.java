/*
 * Loads the LTKs behind a list of wishes: it collects their distinct LTK ids, asks the repository
 * for those LTKs, and forwards the first response into the inherited result LiveData.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.app.Application;
import androidx.lifecycle.LiveData;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.discover.LtksRepository;
import com.cyrorio.liketoknowit.discover.LtksViewModel;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.wishlist.model.Wish;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LtksForWishesViewModel extends LtksViewModel<List<LtkWithPublisher>> {
    private LtksRepository mLtksRepository;

    public LtksForWishesViewModel(Application application){
        super(application);
        mLtksRepository = LtksRepository.get(application);
    }

    void fetchLtksByWishes(final List<Wish> wishes) {
        // A set removes repeats, so wishes with LTK ids a, a and b produce one request for just a
        // and b.
        Set<String> ltkIds = new HashSet<>();
        for (Wish wish: wishes) {
            ltkIds.add(wish.ltkId);
        }
        final LiveData<ApiResponse<List<LtkWithPublisher>>> source = mLtksRepository.fetchLtksForWishes(ltkIds.toArray(new String[0]));

        result.addSource(source, response -> {
            // Detaches after the first response, so each fetch posts only one value to result.
            result.removeSource(source);
            result.postValue(response);
        });
    }
}
