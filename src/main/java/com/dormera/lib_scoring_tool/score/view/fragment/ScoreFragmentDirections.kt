/*
 * Builds the navigation requests for the three actions that leave the scoring screen. Each request
 * pairs an action id from R.id with the argument Bundle its destination reads. Callers can reach
 * them only through the companion factories, because the constructor and the action classes are
 * private.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dormera.lib_scoring_tool.R

class ScoreFragmentDirections private constructor() {
  private data class ActionScoreFragmentToScoreDetailFragment(
    val isSetData: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreFragment_to_scoreDetailFragment

    /**
     * A new Bundle is built on each read, so the destination always gets the key "isSetData",
     * which is false unless the factory was given true.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isSetData", this.isSetData)
        return result
      }
  }

  private data class ActionScoreFragmentToScoreDetail2Fragment(
    val isSetData: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreFragment_to_scoreDetail2Fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isSetData", this.isSetData)
        return result
      }
  }

  companion object {
    fun actionScoreFragmentToScoreDetailFragment(isSetData: Boolean = false): NavDirections =
        ActionScoreFragmentToScoreDetailFragment(isSetData)

    fun actionScoreFragmentToScoreDetail2Fragment(isSetData: Boolean = false): NavDirections =
        ActionScoreFragmentToScoreDetail2Fragment(isSetData)

    fun actionScoreFragmentToTransparentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_scoreFragment_to_transparentFragment)
  }
}
