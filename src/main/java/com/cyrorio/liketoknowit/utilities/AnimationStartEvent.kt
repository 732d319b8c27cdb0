package com.cyrorio.liketoknowit.utilities

/** Posted on the bus when an LTK hero image starts animating. */
class AnimationStartEvent
