/*
 * Builds the JSON request body for the fingerprint search: each screenshot's fingerprint,
 * serialized under "fps", appears once in first-seen order.
 */
package com.cyrorio.liketoknowit.screenshots.api;

import com.google.gson.annotations.SerializedName;
import com.cyrorio.liketoknowit.screenshots.Screenshot;

import java.util.ArrayList;
import java.util.List;

public class Fingerprints {
    @SerializedName("fps")
    private List<String> fingerprints = new ArrayList<>();

    Fingerprints(List<Screenshot> screenshots) {
        for (Screenshot screenshot : screenshots) {
            // The contains scan drops repeats, so fingerprints "a", "b", "a" become "a", "b".
            if (!fingerprints.contains(screenshot.fingerprint)) {
                fingerprints.add(screenshot.fingerprint);
            }
        }
    }
}
