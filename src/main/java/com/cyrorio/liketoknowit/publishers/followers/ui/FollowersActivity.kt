/*
 * Hosts the shared creators composable in a standalone activity. onCreate turns off the screen's
 * own top bar, then stacks a toolbar whose back action finishes the activity above the list. The
 * screen state object is created here rather than taken from Koin, so it lives and dies with this
 * activity instance.
 */
package com.cyrorio.liketoknowit.publishers.followers.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.compose.publishers.CreatorsScreen
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.toolbar.ToolBarComposable

/**
 * The creators the user follows, opened from the account settings. The list is the creators
 * screen of the app; this activity's own top bar closes it.
 */
class FollowersActivity : BaseActivity() {

    /**
     * Created on first use in onCreate and owned by this activity instance, so a recreated
     * activity builds a new one.
     */
    private val creatorsScreenState by lazy { CreatorsScreenVM() }

    override val trackingName: String?
        get() = TRACKING_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen's own top bar goes back through the app's compose back stack, which this
        // activity is not part of, so it is replaced by one that finishes the activity.
        creatorsScreenState.isCreatorsListTopBarDisabled.value = true
        // setContent comes after the flag is set, so the first composition already sees the top
        // bar disabled.
        setContent {
            LtkTheme {
                Column(modifier = Modifier.fillMaxSize()) {
                    ToolBarComposable(title = stringResource(R.string.creators_you_follow)) { finish() }
                    CreatorsScreen(creatorsScreenState)
                }
            }
        }
    }

    companion object {
        const val TRACKING_NAME = "followers"
    }
}
