/*
 * Holds one Boolean LiveData per search page, shared through the activity-scoped view model, and
 * on each post sets the named page true and the rest false.
 */
package com.cyrorio.liketoknowit.search.mastersearch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.ArrayList

const val NUM_PAGES = 2

class MasterSearchViewModel (application: Application) : AndroidViewModel(application) {

    private val pageIsActive : MutableList<MutableLiveData<Boolean>> = ArrayList(2)

    init{
        for (i in 0 until NUM_PAGES){
            pageIsActive.add(MutableLiveData())
        }
    }

    fun getPage(page: Int): LiveData<Boolean> {
        if (page < 0 || page >= pageIsActive.size)
            throw IndexOutOfBoundsException()
        return pageIsActive[page]
    }

    /**
     * postValue hands the value to the main thread, so observers see it later; an index outside
     * the list sets every flag false.
     */
    fun postPageIsActive(page: Int) {
        for (i in 0 until pageIsActive.size){
            if (i == page) pageIsActive[i].postValue(true)
            else pageIsActive[i].postValue(false)
        }
    }
}
