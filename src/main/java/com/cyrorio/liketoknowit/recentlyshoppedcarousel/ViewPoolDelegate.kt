/*
 * Child RecyclerViews take this one pool, so rows in different carousels reuse each other's view
 * holders.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel

import androidx.recyclerview.widget.RecyclerView

/** A screen whose nested product carousels share one pool of recycled views. */
interface ViewPoolDelegate {
    val viewPool: RecyclerView.RecycledViewPool
}
