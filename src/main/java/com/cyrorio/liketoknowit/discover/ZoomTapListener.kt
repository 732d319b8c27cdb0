/*
 * A tap listener for zoomable hero images that turns a tap into an LtkSelectedEvent posted on
 * MainBus, for whichever screen listens to the bus.
 */
package com.cyrorio.liketoknowit.discover

import android.view.View
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.zoomy.TapListener

/**
 * A tap on a zoomable hero image opens its LTK, where the screen allows it (a screen that already
 * shows the LTK passes allowToShowLtk false).
 */
class ZoomTapListener(
    private val allowToShowLtk: Boolean,
    private val ltkWithPublisher: LtkWithPublisher
) : TapListener {

    override fun onTap(v: View) {
        // When opening is not allowed, the tap is simply dropped and no event is posted.
        if (allowToShowLtk) {
            MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher))
        }
    }
}
