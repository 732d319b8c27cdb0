/*
 * An activity that, on resume, asks the application to start the screenshot service and then
 * closes itself.
 */
package com.cyrorio.liketoknowit.screenshots

import androidx.appcompat.app.AppCompatActivity
import com.cyrorio.liketoknowit.app.RsApplication

class ScreenshotServiceStarterActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        (application as? RsApplication)?.initShotService()
        finish()
    }
}
