/*
 * Builds the navigation actions that leave the second score detail screen. One goes to the score
 * screen and packs three arguments into a Bundle. The other goes to a transparent screen and
 * carries no arguments. The private constructor leaves the companion factories as the only way to
 * get these actions.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dormera.lib_scoring_tool.R

class ScoreDetail2FragmentDirections private constructor() {
  private data class ActionScoreDetail2FragmentToScoreFragment(
    val isModifyMode: Boolean = false,
    val entityId: String = "",
    val showIdentifier: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreDetail2Fragment_to_scoreFragment

    /**
     * A fresh Bundle is built on each read and holds the current property values.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isModifyMode", this.isModifyMode)
      result.putString("entityId", this.entityId)
      // The key is show_identifier, not the property name, and ScoreFragmentArgs.fromBundle looks
      // up that same key; a mismatch would leave the destination with its empty default.
      result.putString("show_identifier", this.showIdentifier)
      return result
    }
  }

  @Suppress("DEPRECATION")
  companion object {
    fun actionScoreDetail2FragmentToScoreFragment(
      isModifyMode: Boolean = false,
      entityId: String = "",
      showIdentifier: String = ""
    ): NavDirections = ActionScoreDetail2FragmentToScoreFragment(isModifyMode,
        entityId, showIdentifier)

    fun actionScoreDetail2FragmentToTransparentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_scoreDetail2Fragment_to_transparentFragment)
  }
}
