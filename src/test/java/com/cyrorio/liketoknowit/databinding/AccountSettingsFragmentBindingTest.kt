/*
 * Inflates AccountSettingsFragmentBinding in a context themed with the app theme and checks the
 * views its generated binding resolves. That covers the recycler view directly under the root and
 * the toolbar brought in through an include, which has its own nested binding.
 */
package com.cyrorio.liketoknowit.databinding

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountSettingsFragmentBindingTest {

    @Test
    fun settingsLayoutInflatesWithEveryViewItsBindingLooksUp() {
        // The layout's views need the app theme's attributes to inflate, so the application
        // context is wrapped in Theme_Rs.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Context>(), R.style.Theme_Rs)
        // bind() throws for any id the layout lacks or any view of another type
        val binding = AccountSettingsFragmentBinding.inflate(LayoutInflater.from(context))

        // The recycler view has to be a direct child of the binding's root.
        assertSame(binding.root, binding.recyclerView.parent)
        assertEquals(R.id.recycler_view, binding.recyclerView.id)
        // the included toolbar layout takes the include's id, and its own binding finds its children
        assertEquals(R.id.toolbar, binding.toolbar.root.id)
        // The toolbar's title field is found by the nested binding as a direct child of the
        // toolbar's root.
        assertSame(binding.toolbar.root, binding.toolbar.toolbarTitleField.parent)
    }
}
