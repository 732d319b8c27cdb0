/*
 * Holds the brands screen's reusable composable bodies as fields of one object, so each is built
 * once and shared across compositions. Each field wraps its body with composableLambdaInstance
 * under a fixed integer key and casts the result to a function type whose Composer and Int
 * parameters carry the composition context.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsConsumerProfileBrandsScreenKt {
    /**
     * Draws the initial skeleton only when the Boolean is true; on false it emits nothing, leaving
     * the slot empty.
     */
    internal val `lambda$75844468`: Function3<Boolean, Composer, Int, Unit> =
        composableLambdaInstance(75844468, false, @Composable { showSkeleton: Boolean ->
            if (showSkeleton) {
                ConsumerProfileBrandsInitialSkeleton()
            }
        }) as Function3<Boolean, Composer, Int, Unit>

    /**
     * The LazyItemScope receiver is ignored, so the item renders the same button wherever the list
     * places it.
     */
    internal val `lambda$_2057387791`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2057387791,
            false,
            @Composable { _: LazyItemScope ->
                ConsumerProfileFindMoreBrandsButton()
            }
        ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Same body as the field above but under a different key, so the two are separate lambda
     * instances.
     */
    internal val `lambda$_251741679`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -251741679,
            false,
            @Composable { _: LazyItemScope ->
                ConsumerProfileFindMoreBrandsButton()
            }
        ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The more string serves as the icon's accessibility description.
     */
    internal val `lambda$1745072751`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1745072751, false, @Composable {
            Icon(
                painter = painterResource(id = R.drawable.ic_horizontal_option_more_menu),
                contentDescription = stringResource(id = R.string.more),
                tint = TextColors.stronger
            )
        }) as Function2<Composer, Int, Unit>

    /**
     * Menu entry label; the unfollow text comes from resources, so it follows the device locale.
     */
    internal val `lambda$652506982`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(652506982, false, @Composable {
            Text(text = stringResource(id = R.string.consumer_profile_brand_menu_unfollow))
        }) as Function2<Composer, Int, Unit>

    internal val `lambda$504872079`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(504872079, false, @Composable {
            Text(text = stringResource(id = R.string.consumer_profile_brand_menu_view_page))
        }) as Function2<Composer, Int, Unit>
}
