/*
 * Inflates a layout through DataBindingUtil, not through the binding class. This confirms that the
 * generated mapper resolves the layout to its generated implementation class and that the binding
 * can be found again from its root view.
 */
package com.cyrorio.liketoknowit.databinding

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import com.cyrorio.liketoknowit.R
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataBinderMapperTest {

    @Test
    fun dataBindingUtilInflatesALayoutThroughTheGeneratedMapperAndImpl() {
        // The same theme wrapper as the app uses, so themed attributes in the layout resolve.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Context>(), R.style.Theme_Rs)
        // DataBindingUtil finds the app's DataBinderMapperImpl through androidx's mapper, which
        // maps the layout's root tag to its *BindingImpl
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context), R.layout.favorite_products_empty_state_layout, null, false
        )

        // The actual class name is the failure message, so a wrong mapping shows which class was
        // returned.
        assertTrue(binding.javaClass.name, binding is FavoriteProductsEmptyStateLayoutBindingImpl)
        // getBinding on the root has to return the very same instance, which shows that the
        // binding was attached to its root view.
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
    }
}
