/*
 * One nullable property through which an implementer reaches the pager.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.interfaces

import androidx.viewpager.widget.ViewPager

/**
 * A page of the video editing pager, which it can move to another page of.
 */
interface IViewPager {
    var viewPager: ViewPager?
}
