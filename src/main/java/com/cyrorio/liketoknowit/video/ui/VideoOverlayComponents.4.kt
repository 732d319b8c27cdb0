package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.compose.brands.ShowPublishedAt

// Draws a poster's display name with an optional verified check mark,
// above the time since the post was published.
@Composable
fun DisplayNameAndTimeSincePosted(
    displayName: String,
    apiDate: String?,
    isVerified: Boolean = false,
    location: String? = null
) {
    Column(
        modifier = Modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Vertical centring keeps the 16 dp icon level with the name.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // White is fixed and does not follow the app theme.
            Text(
                text = displayName,
                color = Color.White,
                style = RunwayTypography.subtitle3
            )
            if (isVerified) {
                // A null content description keeps the check mark out of accessibility
                // announcements, so screen readers hear only the name.
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(16.dp),
                    tint = RunwayColors.app_2.twitterBlue
                )
            }
        }
        // Dark mode is forced so the published time matches the fixed white name above; apiDate
        // and location are passed through unchanged, even when null.
        ShowPublishedAt(
            apiDate = apiDate,
            isDarkMode = true,
            placeName = location
        )
    }
}
