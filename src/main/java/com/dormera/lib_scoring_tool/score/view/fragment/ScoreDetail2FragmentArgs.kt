/*
 * Carries one boolean flag between navigation destinations: toBundle writes it under the key
 * isSetData and fromBundle reads that same key back, so the two must stay in step.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ScoreDetail2FragmentArgs(
    val isSetData: Boolean = false
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putBoolean("isSetData", isSetData)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScoreDetail2FragmentArgs {
            bundle.classLoader = ScoreDetail2FragmentArgs::class.java.classLoader
            val __isSetData : Boolean
            // A missing key falls back to false, matching the constructor default, so an empty
            // Bundle gives ScoreDetail2FragmentArgs(isSetData = false).
            if (bundle.containsKey("isSetData")) {
              __isSetData = bundle.getBoolean("isSetData")
            } else {
              __isSetData = false
            }
            return ScoreDetail2FragmentArgs(__isSetData)
        }
    }
}
