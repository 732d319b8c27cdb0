/*
 * Holds a mutable index and click callback, a title, and an 80 dp default diameter.
 */
package com.cyrorio.liketoknowit.compose.findmore.viewmodels

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class FindMoreVM(
    var index: Int,
    val diameter: Dp = 80.dp,
    val title: String = "",
    var onClick: () -> Unit,
)
