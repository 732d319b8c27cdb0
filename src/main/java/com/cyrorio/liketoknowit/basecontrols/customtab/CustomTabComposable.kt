/*
 * A composable that receives a tab's state holder together with a click callback that is handed
 * that same holder.
 */
package com.cyrorio.liketoknowit.basecontrols.customtab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CustomTabComposable(customTab: MutableState<CustomTabVM>, _onClick: (MutableState<CustomTabVM>)->Unit
) {

}
