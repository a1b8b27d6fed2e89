/*
 * Supplies a ViewPager2 with four tab pages, each a new DossierStrokeListFragment built on demand
 * from a lambda keyed by page position; getItemCount gives the page count and createFragment
 * builds the page for a position.
 */
package com.dormera.lib_dossier.bedside.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.bedside.view.fragment.DossierStrokeListFragment

const val DOSSIER_STROKE_ENTITIES_ALL = 0
const val DOSSIER_STROKE_ENTITIES_UN_COMPLETE = 1
const val DOSSIER_STROKE_ENTITIES_COMMIT = 2
const val DOSSIER_STROKE_ENTITIES_YBH = 3

/**
 * <p>描述：Stroke查询页面 - 档案列表-Adapter</p>
 */
class DossierStrokeEntitiesVPAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    /**
     * Keys must stay 0 to size-1 with no gaps, matching the constant values above; each
     * newInstance call passes its own key as the second argument.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        0 to { DossierStrokeListFragment.newInstance(-100, 0) },
        1 to { DossierStrokeListFragment.newInstance(0, 1) },
        2 to { DossierStrokeListFragment.newInstance(2, 2) },
        3 to { DossierStrokeListFragment.newInstance(4, 3) }
    )

    override fun getItemCount(): Int {
        return tabFragmentsCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        LogUtils.d("createFragment $position")
        // A position without an entry throws IndexOutOfBoundsException.
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }


}
