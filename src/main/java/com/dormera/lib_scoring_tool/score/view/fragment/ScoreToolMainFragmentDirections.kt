/*
 * Builds the navigation requests for the three actions that leave the tool's main fragment. Each
 * one turns typed parameters into the argument Bundle its destination reads. Callers use only the
 * companion factories, since the constructor and the action data classes are private. The
 * navigation library then reads actionId and arguments from the NavDirections that a factory
 * returns.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_scoring_tool.R

class ScoreToolMainFragmentDirections private constructor() {
  private data class ActionScoreToolMainFragmentToScoreFragment(
    val isModifyMode: Boolean = false,
    val entityId: String = "",
    val showIdentifier: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreToolMainFragment_to_scoreFragment

    /**
     * Keys must match the destination's argument names, and the identifier is stored under
     * "show_identifier" rather than its property name, so whoever reads this Bundle must use that
     * key.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isModifyMode", this.isModifyMode)
        result.putString("entityId", this.entityId)
        result.putString("show_identifier", this.showIdentifier)
        return result
      }
  }

  private data class ActionScoreToolMainFragmentToScoreDetailFragment(
    val isSetData: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreToolMainFragment_to_scoreDetailFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isSetData", this.isSetData)
        return result
      }
  }

  private data class ActionScoreToolMainFragmentToScoreDetail2Fragment(
    val isSetData: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreToolMainFragment_to_scoreDetail2Fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isSetData", this.isSetData)
        return result
      }
  }

  companion object {
    /**
     * Every parameter has a default, so a caller can pass only entityId, as ScoreToolMainFragment
     * does.
     */
    fun actionScoreToolMainFragmentToScoreFragment(
      isModifyMode: Boolean = false,
      entityId: String = "",
      showIdentifier: String = ""
    ): NavDirections =
        ActionScoreToolMainFragmentToScoreFragment(isModifyMode, entityId, showIdentifier)

    fun actionScoreToolMainFragmentToScoreDetailFragment(isSetData: Boolean = false):
        NavDirections = ActionScoreToolMainFragmentToScoreDetailFragment(isSetData)

    fun actionScoreToolMainFragmentToScoreDetail2Fragment(isSetData: Boolean = false):
        NavDirections = ActionScoreToolMainFragmentToScoreDetail2Fragment(isSetData)
  }
}
