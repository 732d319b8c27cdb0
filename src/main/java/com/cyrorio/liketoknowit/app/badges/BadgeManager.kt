/*
 * Keeps one Badge per id in memory, seeded from an id set in SharedPreferences with counts from
 * BadgeData. get() creates and stores unknown ids on demand, observe() gives each badge one
 * collector on the IO scope, and remove() drops a badge from both the list and the stored set.
 */
package com.cyrorio.liketoknowit.app.badges

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.badges.data.BadgeData
import com.cyrorio.liketoknowit.utilities.ResourceManager
import common.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BadgeManager: KoinComponent {
    private const val ID_KEY = "BADGES_MANAGER_ID_KEY"
    private val resources by inject<ResourceManager>()

    val dataPrefs: SharedPreferences by lazy { resources.application().getSharedPreferences("com.cyrorio.liketoknowit.app.data.Badges", Context.MODE_PRIVATE) }
    private val badgesPrefs: SharedPreferences by lazy { resources.application().getSharedPreferences("com.cyrorio.liketoknowit.app.Badges", Context.MODE_PRIVATE) }


    /**
     * Filled during object initialisation from the stored id set; an empty or absent set leaves
     * the list empty.
     */
    private val badges = mutableListOf<Badge>().apply {
        getSet().forEach { badgeId ->
            add(
                Badge(badgeId, MutableStateFlow(0)).apply {
                    set(BadgeData.count(badgeId))
                }
            )
        }
    }

    /**
     * An unknown id is written to the stored set before its Badge is created, so it is rebuilt on
     * the next start.
     */
    fun get(id: String) = badges.firstOrNull{ it.id == id } ?: Badge(addId(id), MutableStateFlow(0)).apply {
        set(BadgeData.count(id))
        badges.add(this)
    }

    fun count(id: String) = get(id).flow.value

    fun observe(id: String, run: (Badge, Int) -> Unit): Badge {
        return get(id).also{ badge ->

            val flowObserverScope = CoroutineScope.ioScope
            // The previous flowJob is cancelled before being replaced, so only the latest
            // collector runs for one id.
            badge.flowJob?.cancel()
            badge.flowJob = flowObserverScope.launch {
                try {
                    badge.flow.collect{count -> run(badge, count)  }
                } catch (_: Exception) {
                }
            }
            // Re-reads BadgeData after launching; since StateFlow hands its current value to a new
            // collector, run also gets the count even when it is unchanged.
            badge.set(BadgeData.count(id))

        }
    }

    fun removeObserver(id: String, owner: LifecycleOwner) {
        get(id).flowJob?.cancel()
    }

    /**
     * Unknown ids are ignored, so the stored set is rewritten only for badges held in memory.
     */
    fun remove(id: String){
        badges.firstOrNull{ it.id == id }?.let {
            badges.remove(it)
            removeId(id)
        }
    }

    private fun addId(id: String): String {
        (badgesPrefs.getStringSet(ID_KEY, emptySet()) ?: emptySet())
            .plus(id)
            .also(::putSet)
        return id
    }

    private fun removeId(id: String) {
        (badgesPrefs.getStringSet(ID_KEY, emptySet()) ?: emptySet())
            .minus(id)
            .also(::putSet)
    }

    private fun getSet() = badgesPrefs.getStringSet(ID_KEY, emptySet()) ?: emptySet()

    /**
     * commit() writes synchronously, so the set is saved when addId or removeId returns.
     */
    private fun putSet(value: Set<String>){
        badgesPrefs.edit().also{
            it.putStringSet(ID_KEY, value)
            it.commit()
        }
    }
}
