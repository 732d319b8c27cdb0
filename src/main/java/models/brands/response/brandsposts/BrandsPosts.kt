/*
 * Serializable container pairing brands with posts; brands may be null, while postsV3 stays
 * reassignable after construction.
 */
package models.brands.response.brandsposts

import kotlinx.serialization.Serializable
import models.PostsV3Response
import models.brands.response.brand.Brand
import models.brands.response.posts.Post

@Serializable
class BrandsPosts (
    val brands: List<Brand>? = emptyList(),

    val posts: List<Post> = mutableListOf(),

    var postsV3: PostsV3Response? = null
)
