/*
 * Supplies a ViewPager2 with four task-list fragments, one per tab key 0 to 3. Each page is built
 * only when the pager asks for it, from a stored factory lambda. All pages receive the same
 * schedule time filter given to the constructor.
 */
package com.dormera.lib_dossier.followup.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.followup.view.fragment.DossierFollowupTaskListFragment
import com.dormera.lib_dossier.model.DossierFilterRangeBean

class DossierFollowupEntitiesVPAdapter(
    fragmentActivity: FragmentActivity,
    val scheduleTimeFilter: DossierFilterRangeBean,
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * The keys double as page positions 0 to 3, so getItemCount's size of 4 matches them. Each
     * lambda builds a new fragment per call, and its second argument equals its key.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        DOSSIER_FOLLOWUP_ENTITIES_UN_START to { DossierFollowupTaskListFragment.newInstance(-1, 0, scheduleTimeFilter) },
        DOSSIER_FOLLOWUP_ENTITIES_UN_COMPLETE to { DossierFollowupTaskListFragment.newInstance(0, 1, scheduleTimeFilter) },
        DOSSIER_FOLLOWUP_ENTITIES_COMMIT to { DossierFollowupTaskListFragment.newInstance(2, 2, scheduleTimeFilter) },
        DOSSIER_FOLLOWUP_ENTITIES_BE_OVERDUE to { DossierFollowupTaskListFragment.newInstance(10003, 3, scheduleTimeFilter) },
    )

    override fun getItemCount(): Int = tabFragmentsCreators.size

    override fun createFragment(position: Int): Fragment {
        LogUtils.d("createFragment $position")
        // A position outside the keys, such as 4, finds no factory and throws rather than
        // returning null.
        return tabFragmentsCreators[position]
            ?.invoke()
            ?: throw  IndexOutOfBoundsException()
    }

}
