package com.cyrorio.liketoknowit.compose.deals

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder

/**
 * Extension lambda on LazyListScope that appends one list item: a 1dp divider in
 * colorProductBorder with 24dp of space above it.
 */
private val DefaultSpacerItem: LazyListScope.() -> Unit = {
    item {
        Divider(
            modifier = Modifier
                .padding(top = 24.dp),
            thickness = 1.dp,
            color = colorProductBorder
        )
    }
}
