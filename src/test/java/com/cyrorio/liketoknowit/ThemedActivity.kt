package com.cyrorio.liketoknowit

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** A FragmentActivity in the app's theme, for the tests that show a fragment in it and turn the screen. */
class ThemedActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Rs)
        super.onCreate(savedInstanceState)
    }
}
