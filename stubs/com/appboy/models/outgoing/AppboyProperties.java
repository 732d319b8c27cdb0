// Stand-in for the old Braze (Appboy) SDK's AppboyProperties, which the served Braze SDK replaced:
// the event properties are kept in a com.braze BrazeProperties.
package com.appboy.models.outgoing;

import com.braze.models.outgoing.BrazeProperties;

public class AppboyProperties {
    private final BrazeProperties brazeProperties = new BrazeProperties();

    public AppboyProperties addProperty(String key, Object value) {
        brazeProperties.addProperty(key, value);
        return this;
    }

    public BrazeProperties getBrazeProperties() {
        return brazeProperties;
    }
}
