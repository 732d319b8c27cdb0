// Stand-in for Android Upload Service 4.x's UploadService (net.gotev.uploadservice). The app runs
// its uploads in its own worker, so no upload runs in this service; stopping one that is not
// running does nothing, as with the library.
package net.gotev.uploadservice

object UploadService {
    @JvmStatic
    fun stopUpload(uploadId: String) {
    }
}
