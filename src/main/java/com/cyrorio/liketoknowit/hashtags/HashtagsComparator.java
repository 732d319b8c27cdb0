/*
 * Orders hashtags by title ignoring case, so "Summer" and "summer" compare equal; a null title
 * throws.
 */
package com.cyrorio.liketoknowit.hashtags;

import com.cyrorio.liketoknowit.hashtags.model.Hashtag;

import java.util.Comparator;

public final class HashtagsComparator implements Comparator<Hashtag> {
    @Override
    public int compare(Hashtag hashtag, Hashtag other) {
        return String.CASE_INSENSITIVE_ORDER.compare(hashtag.title, other.title);
    }
}
