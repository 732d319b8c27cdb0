package com.cyrorio.liketoknowit.app

/** The view holders of an [AbstractRecyclerViewAdapter]: any [AbstractViewHolder]. */
typealias AbstractRecyclerViewHolder = AbstractViewHolder<*>
