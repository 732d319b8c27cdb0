/*
 * Stacks three numbered bullet rows in a column. Each row passes an uppercased keyword and a
 * second text that begins with a space.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R

@Composable
fun QSCenterComposable(modifier: Modifier) {

    Column(modifier = modifier) {
        NumberedBulletTextComposable(modifier = Modifier,
                                     1,
                                     stringResource(id = R.string.favorite).uppercase(), " " + stringResource(id = R.string.looks_youre_loving))

        // Rows two and three get 24dp top padding, while the first row sits flush at the top of
        // the column.
        NumberedBulletTextComposable(modifier = Modifier.padding(top = 24.dp),
                                     2,
                                     stringResource(id = R.string.follow).uppercase(), " " + stringResource(id = R.string.creators_you_trust_epoint))

        NumberedBulletTextComposable(modifier = Modifier.padding(top = 24.dp),
                                     3,
                                     stringResource(id = R.string.shop).uppercase(),
                                     " " + stringResource(id = R.string.your_favorite_products).lowercase())

    }
}
