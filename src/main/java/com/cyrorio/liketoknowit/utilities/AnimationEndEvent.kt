package com.cyrorio.liketoknowit.utilities

/** Posted on the bus when an LTK hero image stops animating. */
class AnimationEndEvent
