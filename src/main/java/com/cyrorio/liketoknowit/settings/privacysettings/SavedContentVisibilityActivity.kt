/*
 * Hosts the saved-content visibility Compose screen inside the app theme; the screen's single
 * callback finishes the activity and returns to the privacy list that started it.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

import com.cyrorio.liketoknowit.compose.theme.LtkTheme

class SavedContentVisibilityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LtkTheme {
                SavedContentVisibilityScreen {
                    finish()
                }
            }
        }
    }
}
