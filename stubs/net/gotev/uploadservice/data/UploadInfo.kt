// Stand-in for Android Upload Service 4.x's UploadInfo (net.gotev.uploadservice.data): the state
// of one upload that an observer is told about.
package net.gotev.uploadservice.data

class UploadInfo(
    val uploadId: String,
    val progressPercent: Float,
)
