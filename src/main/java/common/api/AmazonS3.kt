/*
 * Fetches a manifest and localization files through the injected Api's s3get with no query
 * parameters, and turns file bodies into strings. fetchFile picks a decoding from its charset tag,
 * and the "UTF" path passes raw bytes to UTF16LEConvert.
 */
package common.api

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AmazonS3: KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so an Api binding must exist before either fetch
     * runs.
     */
    private val api: Api by inject()

    suspend fun fetchManifest(manifestUrl: String) : HttpResponse? {
        return api.s3get(manifestUrl, Parameters.Empty)
    }

    /**
     * A null response yields "" on every branch, and any tag other than "ISO" or "UTF" uses
     * bodyAsText's default decoding.
     */
    suspend fun fetchFile(localizationFile: String, charset: String = ""): String {
         if (charset == "ISO") {
             val response = api.s3get(localizationFile, Parameters.Empty)
             val text = response?.bodyAsText(Charsets.ISO_8859_1)
             return text ?: ""
        } else if (charset == "UTF") {
             val response = api.s3get(localizationFile, Parameters.Empty)
            val text = response?.body<ByteArray>()
            return UTF16LEConvert(text ?: byteArrayOf(), 0)
        } else {
            val response = api.s3get(localizationFile, Parameters.Empty)
             val text = response?.bodyAsText()
             return text ?: ""
        }
    }

    // Decodes UTF-16LE bytes starting at _index: each byte pair becomes one char (high byte second).
    fun UTF16LEConvert(array: ByteArray, _index: Int):String{
        val result = mutableListOf<String>()
        var i = _index
        // A trailing odd byte is dropped because a pair needs both i and i+1.
        while (i + 1 < array.size) {
            var bLo = array[i + 1]
            var bHi = array[i]
            var loI : Int = bLo.toInt()
            // Negative bytes are shifted into 0..255, so -23 becomes 233, hex "e9".
            var resLo = if (bLo < 0) {
                loI = 256 + bLo
                loI.toString(16).padStart(2, '0')
            } else {
                bLo.toString(16).padStart(2, '0')
            }
            val resHi = if (bHi < 0) {
                val hi = 256 + bHi
                hi.toString(16).padStart(2, '0')
            } else {
                bHi.toString(16).padStart(2, '0')
            }
            // Bytes 0x41, 0x00 give "00" + "41" = "0041", which becomes 'A'.
            result.add(resLo + resHi)
            i += 2
        }
        var hex = ""
        result.forEach {
            try {
                hex += it.toInt(16).toChar()
            }catch (_: Exception){}
        }
        return hex.toString()
    }
}
