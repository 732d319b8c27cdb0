package com.cyrorio.liketoknowit.discover

/** The same delegate under the package GridLtkHeightViewHolder names it in. */
typealias BindLikeViewDelegate = com.cyrorio.liketoknowit.discover.delegates.BindLikeViewDelegate
