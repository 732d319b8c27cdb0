/*
 * Holds process-wide shared instances of recent products, user info, likes, wishes and follows,
 * created when the object is first accessed.
 */
package cache

import models.Follows
import models.Likes
import models.UserInfo
import models.Wishes

object CacheData {

    val recentProducts = models.RecentProducts()
    val user = UserInfo()
    val likes = Likes()
    val wishes = Wishes()
    val follows = Follows()

}
