package com.cyrorio.liketoknowit.discover;

import androidx.room.TypeConverter;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Converter between a comma delimited String of product ids and a List of Strings
 * Used in Room
 */

public final class ProductIdsConverter {
    /**
     * Splits on commas and trims surrounding whitespace, e.g. "a, b ,c" becomes [a, b, c]. The
     * returned list is fixed-size, and a null input throws.
     */
    @TypeConverter
    public static List<String> convertStringToList(String data) {
        if (data.isEmpty()) {
            return Arrays.asList();
        }
        return Arrays.asList(data.split("\\s*,\\s*"));
    }

    @TypeConverter
    public static String convertListToString(List<String> data) {
        // Joins with ", ", which the splitter above reads back into the same ids.
        return TextUtils.join(", ", data);
    }
}
