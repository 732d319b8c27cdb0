/*
 * Lets a class expose its LiveData Observer and detach it later.
 */
package com.cyrorio.liketoknowit.utilities

import androidx.lifecycle.Observer

/** Holds the LiveData observer of a value of type [T], so it can be added and removed later. */
interface IObserver<T> {
    fun getObserver(): Observer<T>

    fun removeObserver()
}
