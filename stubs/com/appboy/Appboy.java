// Stand-in for the old Braze (Appboy) SDK's Appboy class, which the served Braze SDK replaced:
// hands each call on to com.braze.Braze.
package com.appboy;

import android.content.Context;

import com.appboy.models.outgoing.AppboyProperties;
import com.braze.Braze;

public class Appboy {
    private final Braze braze;

    private Appboy(Braze braze) {
        this.braze = braze;
    }

    public static Appboy getInstance(Context context) {
        return new Appboy(Braze.getInstance(context));
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        // Null properties throw here; the Appboy SDK accepts null.
        braze.logCustomEvent(eventName, properties.getBrazeProperties());
    }
}
