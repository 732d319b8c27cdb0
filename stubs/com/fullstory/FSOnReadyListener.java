// Stand-in for FullStory's FSOnReadyListener (called when a recording session is ready).
package com.fullstory;

public interface FSOnReadyListener {
    void onReady(FSSessionData sessionData);
}
