/*
 * Supplies the two ViewPager2 pages for a patient: in-hospital records at index 0 and follow-ups
 * at index 1, each built fresh from a factory lambda keyed by tab index.
 */
package com.dormera.lib_dossier.patient.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.bedside.view.fragment.PatientBedsideListFragment
import com.dormera.lib_dossier.bedside.view.fragment.PatientFollowupListFragment

class PatientEntitiesVPAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        PATIENT_IN_HOSPITAL_RECORD_INDEX to { PatientBedsideListFragment() },
        PATIENT_FOLLOW_UP_INDEX to { PatientFollowupListFragment() }
    )

    override fun getItemCount(): Int {
        return tabFragmentsCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        LogUtils.d("createFragment $position")
        // A position with no factory, such as 2, throws IndexOutOfBoundsException.
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
