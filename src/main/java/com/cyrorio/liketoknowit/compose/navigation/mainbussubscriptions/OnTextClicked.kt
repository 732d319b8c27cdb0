/*
 * Turns clicked caption text into a hashtag selection. It looks up the hashtag for the clicked
 * text in a coroutine, then passes it to OnHashtagSelected along with the event's isFromLink flag.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.utilities.CaptionHelper
import com.cyrorio.liketoknowit.utilities.TextClicked

import kotlinx.coroutines.launch

internal object OnTextClicked {

  fun IHomeActivity.onTextClicked(event: TextClicked){
    RsApplication.appBase.homeActivityLet{
      // The lookup runs in the lifecycle scope of the activity that homeActivityLet supplies, so
      // it is cancelled if that lifecycle is destroyed first.
      it.lifecycleScope.launch {
        val hashtag = CaptionHelper.getHashtagByTag(event.text, it)
        with(OnHashtagSelected) {
          this@onTextClicked.onHashtagSelected(HashtagSelectedEvent(hashtag, isFromLink = event.isFromLink))
        }
      }
    }
  }

}
