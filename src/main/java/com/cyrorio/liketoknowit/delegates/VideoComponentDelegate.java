/*
 * Contract between a screen that plays LTK videos and whatever drives it. The driver reports
 * visibility changes and back presses, and reads the selected LTK and whether the players are
 * active. The default methods make selection tracking optional.
 */
package com.cyrorio.liketoknowit.delegates;

/**
 * A screen that plays the videos of the LTKs it shows: it is told when it becomes visible or the
 * user leaves it with back, and it says which LTK is selected and whether its players are active.
 */
public interface VideoComponentDelegate {
    void setVisibility(boolean isVisible);

    void notifyOnBackPressedToThisFragment();

    /** The object that owns the players (the screen itself, or its current page). */
    default Object getComponent() {
        return this;
    }

    /** The LTK whose video is selected; null when the screen does not track one. */
    default String getSelectedLtkId() {
        return null;
    }

    /**
     * Does nothing by default, so a screen that tracks no selection simply drops the value.
     */
    default void setSelectedLtkId(String ltkId) {
    }

    boolean componentIsActive();
}
