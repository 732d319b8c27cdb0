/*
 * Holds one fixed composable lambda for the exclusive-access sheet. It is built once by
 * composableLambdaInstance with tracked = false and a key equal to the number in its name, then
 * cast to a plain function type so readers share that instance.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsGroupChatExclusiveAccessSheetKt {
    internal val `lambda$-2044401813`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -2044401813,
        tracked = false,
        block = @Composable {
            // A close icon drawn from a drawable, described by the shared close string and tinted
            // strong.
            Icon(
                painter = painterResource(id = R.drawable.ic_close_gray_vector),
                contentDescription = stringResource(R.string.close),
                tint = TextColors.stronger,
            )
        },
    ) as (Composer, Int) -> Unit
}
