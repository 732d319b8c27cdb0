package models.createpost.response

import org.junit.Assert.assertEquals
import org.junit.Test

/** A create-post response's media object read back from its JSON text. */
class MediaObjectTest {

    @Test
    fun decodesAMediaObjectFromItsJson() {
        val json = """{"id":"m1","type":"video","state":"ready","media_cdn_url":"https://cdn.example/m1.m3u8"}"""

        val decoded: Any = MediaObject().fromJsonString(json)

        assertEquals(MediaObject(id = "m1", type = "video", state = "ready", mediaCdnUrl = "https://cdn.example/m1.m3u8"), decoded)
    }
}
