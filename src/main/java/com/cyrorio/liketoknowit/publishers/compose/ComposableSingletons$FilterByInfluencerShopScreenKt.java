/*
 * Keeps four composable lambdas in static fields, each built once through
 * ComposableLambdaKt.composableLambdaInstance under its own integer key and returned by a getter:
 * a close icon, a 20 dp lazy-list spacer, and upper-cased clear and apply button labels. Each
 * lambda's boxed invoke unwraps the Integer flags and calls a typed overload. That overload
 * records source information, asks the composer whether to run, brackets the drawing with trace
 * calls while tracing is on, and otherwise skips to its group end. The getters return the stored
 * objects, so every call hands back the same lambda.
 */
package com.cyrorio.liketoknowit.publishers.compose;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.Dp;

import com.cyrorio.liketoknowit.R;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

// Holds the reusable composable lambdas of the filter-by-influencer shop screen.
public final class ComposableSingletons$FilterByInfluencerShopScreenKt {
    /**
     * Single shared instance through which callers reach the getters below; the class keeps no
     * per-instance state.
     */
    public static final ComposableSingletons$FilterByInfluencerShopScreenKt INSTANCE = new ComposableSingletons$FilterByInfluencerShopScreenKt();

    /**
     * Created once when the class loads, so each call of its getter returns this same object
     * rather than a new lambda.
     */
    private static Function2<Composer, Integer, Unit> closeIconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(1449767266, false, new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer num) {
            // Unboxes the Integer and delegates to the typed overload; a null num would throw
            // NullPointerException here.
            invoke(composer, num.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(Composer composer, int i) {
            // Records a source-location string with the composer for tooling before any content is
            // emitted.
            ComposerKt.sourceInformation(composer, "C127@5946L30,125@5828L175:FilterByInfluencerShopScreen.kt#bn1m6g");
            // Draws only when the composer reports that this group must run; otherwise
            // skipToGroupEnd keeps the content from the previous composition.
            if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    // Guarded by isTraceInProgress, as is the matching traceEventEnd below, so
                    // trace events are emitted in pairs only while tracing is on.
                    ComposerKt.traceEventStart(1449767266, i, -1, "com.cyrorio.liketoknowit.publishers.compose.ComposableSingletons$FilterByInfluencerShopScreenKt.lambda$1449767266.<anonymous> (FilterByInfluencerShopScreen.kt:125)");
                }
                // Shows the default Close icon from Icons with a content description read from
                // R.string.close, so screen readers get localized text.
                IconKt.Icon_ww6aTOc(CloseKt.getClose(Icons.INSTANCE.getDefault()), StringResources_androidKt.stringResource(R.string.close, composer, 0), null, 0L, composer, 0, 12);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
        }
    });

    private static Function3<LazyItemScope, Composer, Integer, Unit> bottomSpacerLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(1827149191, false, new Function3<LazyItemScope, Composer, Integer, Unit>() {
        @Override
        public Unit invoke(LazyItemScope lazyItemScope, Composer composer, Integer num) {
            invoke(lazyItemScope, composer, num.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(LazyItemScope item, Composer composer, int i) {
            // Throws if the LazyItemScope receiver is null, before any composer call is made.
            Intrinsics.checkNotNullParameter(item, "$this$item");
            ComposerKt.sourceInformation(composer, "C192@8291L30:FilterByInfluencerShopScreen.kt#bn1m6g");
            if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1827149191, i, -1, "com.cyrorio.liketoknowit.publishers.compose.ComposableSingletons$FilterByInfluencerShopScreenKt.lambda$1827149191.<anonymous> (FilterByInfluencerShopScreen.kt:192)");
                }
                // Emits a Spacer whose modifier sets only a height of 20 dp, so it adds fixed
                // vertical space as one lazy-list item.
                SpacerKt.Spacer(SizeKt.height_3ABfNKs((Modifier) Modifier.Companion_3, Dp.constructor_impl(20.0F)), composer, 6);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
        }
    });

    private static Function3<RowScope, Composer, Integer, Unit> clearTextLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(-1691269593, false, new Function3<RowScope, Composer, Integer, Unit>() {
        @Override
        public Unit invoke(RowScope rowScope, Composer composer, Integer num) {
            invoke(rowScope, composer, num.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(RowScope button, Composer composer, int i) {
            Intrinsics.checkNotNullParameter(button, "$this$Button");
            ComposerKt.sourceInformation(composer, "C416@15695L30,416@15690L48:FilterByInfluencerShopScreen.kt#bn1m6g");
            if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1691269593, i, -1, "com.cyrorio.liketoknowit.publishers.compose.ComposableSingletons$FilterByInfluencerShopScreenKt.lambda$-1691269593.<anonymous> (FilterByInfluencerShopScreen.kt:416)");
                }
                // Upper-casing with Locale.ROOT gives the same result on every device; under a
                // Turkish locale, for example, a lowercase i would become a dotted capital İ
                // instead of I.
                String upperCase = StringResources_androidKt.stringResource(R.string.clear, composer, 0).toUpperCase(Locale.ROOT);
                // Fails fast if toUpperCase returned null, before the value reaches Text.
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                // Places the label as a single Text in the button row, with no modifier passed.
                TextKt.Text_Nvy7gAk(upperCase, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
        }
    });

    private static Function3<RowScope, Composer, Integer, Unit> applyTextLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(340415120, false, new Function3<RowScope, Composer, Integer, Unit>() {
        @Override
        public Unit invoke(RowScope rowScope, Composer composer, Integer num) {
            invoke(rowScope, composer, num.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(RowScope button, Composer composer, int i) {
            Intrinsics.checkNotNullParameter(button, "$this$Button");
            ComposerKt.sourceInformation(composer, "C431@16231L30,431@16226L48:FilterByInfluencerShopScreen.kt#bn1m6g");
            if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(340415120, i, -1, "com.cyrorio.liketoknowit.publishers.compose.ComposableSingletons$FilterByInfluencerShopScreenKt.lambda$340415120.<anonymous> (FilterByInfluencerShopScreen.kt:431)");
                }
                // Built the same way as the clear label, from R.string.apply, so both buttons
                // follow one casing rule.
                String upperCase = StringResources_androidKt.stringResource(R.string.apply, composer, 0).toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                TextKt.Text_Nvy7gAk(upperCase, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            } else {
                composer.skipToGroupEnd();
            }
        }
    });

    /**
     * Getters hand screen code the stored lambdas; the number in each name matches the key its
     * lambda was created with.
     */
    public final Function2<Composer, Integer, Unit> getLambda$1449767266$app() {
        return closeIconLambda;
    }

    public final Function3<LazyItemScope, Composer, Integer, Unit> getLambda$1827149191$app() {
        return bottomSpacerLambda;
    }

    /**
     * The minus sign of this lambda's key appears as an underscore in the getter's name.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_1691269593$app() {
        return clearTextLambda;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda$340415120$app() {
        return applyTextLambda;
    }
}
