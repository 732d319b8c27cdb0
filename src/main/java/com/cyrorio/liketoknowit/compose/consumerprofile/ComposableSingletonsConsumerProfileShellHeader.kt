/*
 * Keeps four composable lambdas as fields of one object, so each is built once when the object
 * initializes and the same instance is reused wherever it is passed. Three draw a fixed drawable
 * icon with its content description string in the stronger text color. The fourth takes a Boolean
 * and draws a person icon group whose look and width follow it.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

public object ComposableSingletonsConsumerProfileShellHeaderKt {
    /**
     * Has no size modifier, so Icon's default sizing applies; the tint is the stronger text color
     * at full strength.
     */
    internal val `lambda$1357753895`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_ltk_shopping_cart),
            contentDescription = stringResource(R.string.consumer_profile_top_bar_cart_cd),
            tint = TextColors.stronger
        )
    }

    internal val `lambda$916873040`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_consumer_profile_settings_24),
            contentDescription = stringResource(R.string.consumer_profile_top_bar_settings_cd),
            tint = TextColors.stronger
        )
    }

    /**
     * Unlike the two icons above, this one is pinned to 22dp and tinted with the stronger color at
     * 82% alpha.
     */
    internal val `lambda$1923554287`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.profile_menu_icon),
            contentDescription = stringResource(R.string.creator_profile_home_content_description),
            modifier = Modifier.size(22.dp),
            tint = TextColors.stronger.copy(alpha = 0.82f)
        )
    }

    // Person icon, dimmed when off; when on it is followed by a small add icon.
    internal val `lambda$-631377190`: @Composable (Boolean) -> Unit = { on ->
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null description hides this icon from accessibility services, so when off the row
            // has no spoken label, and when on only the add icon's description is read.
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                modifier = Modifier.size(18.dp).then(if (!on) Modifier.alpha(0.5f) else Modifier),
                tint = if (on) Color.Black else TextColors.weak
            )
            // The spacer and add icon appear only when on, so the row is 18 + 16 = 34dp wide off
            // and 18 + 4 + 14 + 16 = 52dp on, padding included.
            if (on) {
                Spacer(Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = stringResource(R.string.consumer_profile_compact_chrome_cd),
                    modifier = Modifier.size(14.dp),
                    tint = Color.Black
                )
            }
        }
    }
}
