package com.cyrorio.liketoknowit.start

import androidx.compose.ui.semantics.SemanticsNode

/**
 * The device's part in a StartApp run, as a step `device:<name>:<arg>`: what a phone does on its own
 * (a photo in the gallery, a screenshot, a push message, scheduled work). Each case calls the helper
 * that does that part.
 */
object DeviceSteps {
    /** Runs the device step [name] with [arg]; false when there is no such step. */
    fun run(launcher: AppLauncher, name: String, arg: String): Boolean = when (name) {
        "push" -> PushSteps.push(launcher, arg)
        "notification" -> PushSteps.open(launcher, arg)
        "notifications" -> PushSteps.allow(arg)
        "screenshot" -> ScreenshotSteps.screenshot(arg)
        "permission" -> ScreenshotSteps.permission(launcher, arg)
        "switch" -> ScreenshotSteps.switch(launcher, arg)
        "photo" -> CreatorDevice.addPhoto(arg).let { true }
        "pick" -> CreatorDevice.pickPhoto(launcher.current ?: error("no Activity is showing"), arg)
        "work" -> CreatorDevice.runScheduledWork().let { true }
        "animations" -> BrowseDeviceSteps.animations(arg)
        "requests" -> BrowseDeviceSteps.requests(arg)
        "nodes" -> PersonalSteps.nodes(launcher, arg)
        "longpress" -> PersonalSteps.longPress(launcher, arg)
        "firebase" -> PersonalSteps.firebase(arg)
        "enter" -> BrowseDeviceSteps.enter(launcher)
        "sideways" -> BrowseDeviceSteps.sideways(launcher, arg)
        else -> false
    }
}

/** This node and every node under it. */
internal fun SemanticsNode.withDescendants(): List<SemanticsNode> = listOf(this) + children.flatMap { it.withDescendants() }
