package com.cyrorio.liketoknowit.delegates

/** Marks the Activity that hosts the consumer (shopper) screens. */
interface ConsumerDelegate
