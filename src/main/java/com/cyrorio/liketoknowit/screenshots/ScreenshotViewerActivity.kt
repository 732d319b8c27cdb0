/*
 * Shows the screenshot file named by the SCREENSHOT_PATH extra in an image view, with fade-in and
 * fade-out transitions.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import java.io.File

class ScreenshotViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_viewer_activity)

        if (intent != null) {
            val path = intent.getStringExtra(ARG_SCREENSHOT_PATH)
            val image: RsGlideImageView = findViewById(R.id.image_view)
            // When the extra is missing, File("") is passed to the image view unchanged.
            image.load(this, File(path ?: ""))
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * The View parameter matches the click-handler signature; the method only closes the viewer.
     */
    fun dismiss(view: View) {
        finish()
    }

    override val trackingName: String?
        get() = null


    companion object {
        val ARG_SCREENSHOT_PATH = "SCREENSHOT_PATH"
    }
}
