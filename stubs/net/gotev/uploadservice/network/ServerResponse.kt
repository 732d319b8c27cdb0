// Stand-in for Android Upload Service 4.x's ServerResponse (net.gotev.uploadservice.network): the
// server's answer to a finished upload.
package net.gotev.uploadservice.network

/**
 * Carries no response headers, unlike the library's ServerResponse, which also holds the server's
 * header map.
 */
class ServerResponse(
    val code: Int,
    val body: ByteArray,
)
