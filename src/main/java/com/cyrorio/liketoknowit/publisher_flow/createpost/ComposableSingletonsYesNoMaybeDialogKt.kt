/*
 * Holds one stored composable lambda that draws the logo icon.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The lambda captures no outside values, so one instance created at load time serves every caller.
 * The modifier tags the icon with the tracking id img_logo.
 */
internal val `lambda$-1506128091` = composableLambdaInstance (-1506128091, false,
    @Composable { Icon(painter = painterResource(R.drawable.ic_ltk_logo_new),
        contentDescription = "LTK Logo",
        modifier = Modifier.UiTracking ("img_logo"))
    })
