/*
 * Carries the isSetData flag for the first score detail screen; toBundle and fromBundle share the
 * key string, and a flag that was never written reads back as false.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ScoreDetailFragmentArgs(
    val isSetData: Boolean = false
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putBoolean("isSetData", isSetData)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScoreDetailFragmentArgs {
            bundle.classLoader = ScoreDetailFragmentArgs::class.java.classLoader
            val __isSetData : Boolean
            // An absent key gives false, the same value as the constructor default, so callers
            // that pass no Bundle entry see isSetData = false.
            if (bundle.containsKey("isSetData")) {
              __isSetData = bundle.getBoolean("isSetData")
            } else {
              __isSetData = false
            }
            return ScoreDetailFragmentArgs(__isSetData)
        }
    }
}
