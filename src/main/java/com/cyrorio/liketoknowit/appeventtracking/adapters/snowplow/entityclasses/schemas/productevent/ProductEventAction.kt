/*
 * Lists the two product event actions, each with its wire string.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productevent

enum class ProductEventAction(val value: String) {
    view("view"),
    click("click")
}
