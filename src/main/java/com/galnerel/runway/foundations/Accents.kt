/*
 * Groups palette colors into four hue families for categorical or decorative use. Each family
 * exposes the same seven steps, s100 through s700, and each step simply reads the matching
 * numbered PrimitiveColors entry, so a palette change flows straight through to every accent.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Categorical / decorative accents. */
object Accents {
    /**
     * All four families share this field layout. A step name such as s400 can therefore be swapped
     * between hues, and it will still point at the same numbered step of the new hue.
     */
    object Blue {
        val s100 = PrimitiveColors.blue100
        val s200 = PrimitiveColors.blue200
        val s300 = PrimitiveColors.blue300
        val s400 = PrimitiveColors.blue400
        val s500 = PrimitiveColors.blue500
        val s600 = PrimitiveColors.blue600
        val s700 = PrimitiveColors.blue700
    }
    object Magenta {
        val s100 = PrimitiveColors.magenta100
        val s200 = PrimitiveColors.magenta200
        val s300 = PrimitiveColors.magenta300
        val s400 = PrimitiveColors.magenta400
        val s500 = PrimitiveColors.magenta500
        val s600 = PrimitiveColors.magenta600
        val s700 = PrimitiveColors.magenta700
    }
    object Orange {
        val s100 = PrimitiveColors.orange100
        val s200 = PrimitiveColors.orange200
        val s300 = PrimitiveColors.orange300
        val s400 = PrimitiveColors.orange400
        val s500 = PrimitiveColors.orange500
        val s600 = PrimitiveColors.orange600
        val s700 = PrimitiveColors.orange700
    }
    object Purple {
        val s100 = PrimitiveColors.purple100
        val s200 = PrimitiveColors.purple200
        val s300 = PrimitiveColors.purple300
        val s400 = PrimitiveColors.purple400
        val s500 = PrimitiveColors.purple500
        val s600 = PrimitiveColors.purple600
        val s700 = PrimitiveColors.purple700
    }
}
