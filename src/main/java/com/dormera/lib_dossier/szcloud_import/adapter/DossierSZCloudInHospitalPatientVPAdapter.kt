/*
 * Supplies a ViewPager2 with two patient-list tab fragments, keyed by page positions 0 and 1. Each
 * fragment is built only when the pager asks for that page, by a factory lambda that passes a
 * list-type code and the tab constant.
 */
package com.dormera.lib_dossier.szcloud_import.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.blankj.utilcode.util.LogUtils

import com.dormera.lib_dossier.szcloud_import.view.fragment.DossierInHospitalImportedPatientListFragment
import com.dormera.lib_dossier.szcloud_import.view.fragment.DossierInHospitalPatientListFragment

class DossierSZCloudInHospitalPatientVPAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_UN_IMPORT to { DossierInHospitalPatientListFragment.newInstance("02", DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_UN_IMPORT) },
        DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_IMPORT to { DossierInHospitalImportedPatientListFragment.newInstance("03", DOSSIER_SZCLOUD_IN_HOSPITAL_PATIENT_IMPORT) }
    )

    override fun getItemCount() = tabFragmentsCreators.size


    override fun createFragment(position: Int): Fragment {
        LogUtils.d("createFragment $position")
        // A position with no factory in the map is one outside 0 until the item count, so it
        // throws instead of returning a null fragment.
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
