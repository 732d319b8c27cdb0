/*
 * Routes a UrlRouter event through the home activity's deepLink, passing a payload callback that
 * does nothing with its argument.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.promotion.UrlRouter

object OnUrl {
    fun IHomeActivity.onUrl(event: UrlRouter) {
        RsApplication.appBase.homeActivityLet { home ->
            home.deepLink(
                event,
                payload = { /* DO NOTHING */ },
            )
        }
    }
}
