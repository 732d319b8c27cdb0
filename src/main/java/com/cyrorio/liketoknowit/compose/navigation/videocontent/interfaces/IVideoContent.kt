/*
 * Lets a type expose the VideoContent holding its video screen's resources.
 */
package com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces

import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent

interface IVideoContent {

    val videoContent: VideoContent
}
