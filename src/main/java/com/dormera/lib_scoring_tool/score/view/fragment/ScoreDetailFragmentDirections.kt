/*
 * Offers one navigation action, from the score detail screen to the score screen. It packs the
 * modify flag, entity id and identifier into a Bundle, which ScoreFragmentArgs.fromBundle unpacks
 * when the destination opens.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_scoring_tool.R

class ScoreDetailFragmentDirections private constructor() {
  private data class ActionScoreDetailFragmentToScoreFragment(
    val isModifyMode: Boolean = false,
    val entityId: String = "",
    val showIdentifier: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_scoreDetailFragment_to_scoreFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isModifyMode", this.isModifyMode)
      result.putString("entityId", this.entityId)
      // Stored under show_identifier so that it matches the key ScoreFragmentArgs reads, even
      // though the Kotlin property is named showIdentifier.
      result.putString("show_identifier", this.showIdentifier)
      return result
    }
  }

  @Suppress("DEPRECATION")
  companion object {
    /**
     * With all defaults, as in actionScoreDetailFragmentToScoreFragment(), the score screen
     * receives isModifyMode = false and two empty strings.
     */
    fun actionScoreDetailFragmentToScoreFragment(
      isModifyMode: Boolean = false,
      entityId: String = "",
      showIdentifier: String = ""
    ): NavDirections = ActionScoreDetailFragmentToScoreFragment(isModifyMode, entityId,
        showIdentifier)
  }
}
