package com.cyrorio.liketoknowit.utilities.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** The holder's position in its adapter, or 0 while it has none (e.g. being removed). */
val RecyclerView.ViewHolder.safeAdapterPosition: Int
    get() = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: 0

/** The same as [safeAdapterPosition]. */
@JvmName("safeAdapterPositionOf")
fun RecyclerView.ViewHolder.getSafeAdapterPosition(): Int = safeAdapterPosition
