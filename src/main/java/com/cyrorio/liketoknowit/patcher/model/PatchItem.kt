package com.cyrorio.liketoknowit.patcher.model

data class PatchItem(
    var url: String,
    var md5: String
) {

    /**
     * Text after the first slash only, so "a/b/c.zip" gives "b/c.zip"; a url without a slash is
     * returned whole.
     */
    val name get() = url.substringAfter("/")

    fun isChanged(other: PatchItem) = !md5.equals(other.md5, ignoreCase = true)

    override fun equals(other: Any?): Boolean {
        return other != null && other is PatchItem && name.equals(other.name, ignoreCase = true)
    }

    // identity is based on the file name only, not on the full url
    override fun hashCode(): Int = name.fold(0) { h, c -> 31 * h + c.uppercaseChar().lowercaseChar().code }

}
