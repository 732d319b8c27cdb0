/*
 * Hands out one shared Gson instance, created once when the class loads.
 */
package com.cyrorio.liketoknowit.utilities;

import com.google.gson.Gson;

public class GsonUtilities {

    private static final Gson NETWORK_GSON = new Gson();

    public static Gson networkGson() {
        return NETWORK_GSON;
    }
}
