/*
 * Routes the user onward as soon as the fragment is created, using the action type held in the
 * activity-scoped ScoreToolViewModel. It goes to either the scoring destination or the
 * score-detail destination. The view model is shared with the host activity and is read in
 * initFragment, so actionType and entityId must already be set on it when that runs.
 */
package com.dormera.lib_scoring_tool.score.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModel

class ScoreToolMainFragment : BaseFragment() {

    private val mToolViewModel by activityViewModels<ScoreToolViewModel>()

    override fun layoutId(): Int = R.layout.fragment_score

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    // Action type 0 opens the scoring page, 1 opens the score detail page
    private fun initView() {
        // Any action type other than 0 or 1 leaves the user on this fragment's own layout, with no
        // navigation.
        when (mToolViewModel.actionType) {
            0 -> navigateToScore()
            1 -> navigateToScoreDetail2()
            else -> {}
        }
    }

    private fun navigateToScore() {
        LogUtils.d("navigateToScore entityId:${mToolViewModel.entityId}")
        // A null entityId is passed as an empty string because the argument is non-null;
        // isModifyMode and showIdentifier keep their defaults.
        val action = ScoreToolMainFragmentDirections.actionScoreToolMainFragmentToScoreFragment(entityId = mToolViewModel.entityId ?: "")
        findNavController().navigate(action)
    }

    @Deprecated("replace with navigateToScoreDetail2")
    private fun navigateToScoreDetail() {
        val action = ScoreToolMainFragmentDirections.actionScoreToolMainFragmentToScoreDetailFragment()
        findNavController().navigate(action)
    }

    private fun navigateToScoreDetail2() {
        val action = ScoreToolMainFragmentDirections.actionScoreToolMainFragmentToScoreDetail2Fragment()
        findNavController().navigate(action)
    }

    companion object {
        const val ACTION_TYPE = "ACTION"
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("onDestroy")
    }

}
