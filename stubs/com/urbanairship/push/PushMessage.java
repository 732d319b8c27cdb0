// Stand-in for Urban Airship's PushMessage (push service, not available here).
package com.urbanairship.push;

/**
 * Wraps only an alert string, where Airship's message wraps the push Bundle.
 */
public class PushMessage {
    private final String alert;

    public PushMessage(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }
}
