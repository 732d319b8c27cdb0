/*
 * Carries no data; the event's type alone is the signal.
 */
package com.cyrorio.liketoknowit.wishcollection.busevents

class HideFullScreenContainerEvent
