/*
 * Holds the three arguments of the score screen and converts them to and from a Bundle. fromBundle
 * checks each key separately: an absent key falls back to the constructor default. A string key
 * that is present but holds null is rejected with an IllegalArgumentException. The keys
 * isModifyMode, entityId and show_identifier must match those written by both Directions classes.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class ScoreFragmentArgs(
    val isModifyMode: Boolean = false,
    val entityId: String = "",
    val showIdentifier: String = ""
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putBoolean("isModifyMode", isModifyMode)
        putString("entityId", entityId)
        putString("show_identifier", showIdentifier)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScoreFragmentArgs {
            // The class loader is set before any value is read, so any parcelled contents are
            // unparcelled with this class's loader.
            bundle.classLoader = ScoreFragmentArgs::class.java.classLoader
            val __isModifyMode : Boolean
            if (bundle.containsKey("isModifyMode")) {
              __isModifyMode = bundle.getBoolean("isModifyMode")
            } else {
              __isModifyMode = false
            }
            val __entityId : String
            if (bundle.containsKey("entityId")) {
              // containsKey is true even when the stored value is null. For example,
              // putString("entityId", null) reaches this throw instead of the empty default.
              __entityId = bundle.getString("entityId") ?:
                      throw IllegalArgumentException("Argument \"entityId\" is marked as non-null but was passed a null value.")
            } else {
              __entityId = ""
            }
            val __showIdentifier : String
            // This follows the same rule as entityId: an absent key gives "", and a key that is
            // present but null throws.
            if (bundle.containsKey("show_identifier")) {
              __showIdentifier = bundle.getString("show_identifier") ?:
                      throw IllegalArgumentException("Argument \"show_identifier\" is marked as non-null but was passed a null value.")
            } else {
              __showIdentifier = ""
            }
            return ScoreFragmentArgs(__isModifyMode, __entityId, __showIdentifier)
        }
    }
}
