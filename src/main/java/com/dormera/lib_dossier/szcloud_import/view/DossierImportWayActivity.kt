/*
 * Runs the import screen. A header switches between the in-hospital and discharged lists. Two
 * pager tabs show titles with counts taken from a shared view model, and a button creates a
 * patient by hand. Switching the list type starts a new instance with the other extra and finishes
 * this one, so hospitalType never changes during an instance's life. The view model is built from
 * the current project's in-hospital system id and the type. Its entityCountLiveData retitles the
 * tabs, and a successful manual create sets entityDataChangedLiveData to 1.
 */
package com.dormera.lib_dossier.szcloud_import.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.view.DossierCreatePatientActivity
import com.dormera.lib_dossier.szcloud_import.adapter.DossierSZCloudInHospitalPatientVPAdapter
import com.dormera.lib_dossier.szcloud_import.viewmodel.DossierInHospitalPatientViewModel
import com.dormera.lib_dossier.util.DossierFormGroupUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The ways to add a patient when the hospital's system is joined: the in-hospital (or discharged)
 * patients waiting for import and those imported, as two tabs, or a patient created by hand.
 * Extra "hospitalType": "" in hospital (default), "1" discharged.
 */
class DossierImportWayActivity : BaseNoBindingActivity() {

    companion object {
        private const val EXTRA_HOSPITAL_TYPE = "hospitalType"

        /**
         * The public entry opens the in-hospital list with an empty type. The typed overload is
         * private and is used only by switchTo.
         */
        fun start(context: Context) = start(context, "")

        private fun start(context: Context, hospitalType: String) {
            context.startActivity(
                Intent(context, DossierImportWayActivity::class.java).putExtra(EXTRA_HOSPITAL_TYPE, hospitalType)
            )
        }
    }

    /**
     * Read once per instance. A missing extra counts as in hospital, the same as an empty one.
     */
    private val hospitalType by lazy { intent.getStringExtra(EXTRA_HOSPITAL_TYPE) ?: "" }

    /** Shared with the two tab fragments (activityViewModels), so made before they attach. */
    private val mViewModel: DossierInHospitalPatientViewModel by viewModels {
        DossierInjectorUtils.provideDossierSZCloudInHospitalPatientListViewModelFactory(
            DossierSystemIdUtil.getCurProjectInHospitalSystemId(), hospitalType
        )
    }

    override fun layoutId(): Int = R.layout.do_activity_dossier_import_way

    override fun initActivity(savedInstanceState: Bundle?) {
        // Makes the shared view model before the pager attaches the fragments.
        mViewModel.entityCountLiveData.value
        findViewById<JHToolbarView>(R.id.jh_toolbar_view).setOnBack { finish() }
        val inHospital = findViewById<TextView>(R.id.tv_in_hospital)
        val outHospital = findViewById<TextView>(R.id.tv_out_hospital)
        // Highlights the header of the list being shown. A type other than "" or "1" selects
        // neither header.
        inHospital.isSelected = hospitalType == ""
        outHospital.isSelected = hospitalType == "1"
        inHospital.setOnClickListener { switchTo("") }
        outHospital.setOnClickListener { switchTo("1") }
        // The create screen reports back through onActivityResult, which tells the lists to
        // reload.
        findViewById<TextView>(R.id.tv_manual_create).setOnClickListener {
            DossierCreatePatientActivity.startForResult(this, DossierFormGroupUtil.getCreatePatientFormGroup())
        }

        val tabs = findViewById<TabLayout>(R.id.tl_import)
        val pager = findViewById<ViewPager2>(R.id.vp_import)
        pager.adapter = DossierSZCloudInHospitalPatientVPAdapter(this)
        // Titles set while the mediator builds the tabs read the count at that moment. That count
        // may still be null, in which case the title shows 0.
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.text = tabTitle(position)
        }.attach()
        // Rewrites every tab title whenever the counts change. The mediator titles tabs only as it
        // builds them.
        mViewModel.entityCountLiveData.observe(this) {
            for (i in 0 until tabs.tabCount) tabs.getTabAt(i)?.text = tabTitle(i)
        }
    }

    /**
     * Tab 0 shows countUnStart and any other tab shows countAll, each falling back to 0 when the
     * count is null. For example, a countUnStart of 5 gives the waiting title with 5.
     */
    private fun tabTitle(position: Int): String {
        val count = mViewModel.entityCountLiveData.value
        return if (position == 0) {
            getString(R.string.do7_import_waiting, count?.countUnStart ?: 0)
        } else {
            getString(R.string.do7_import_done, count?.countAll ?: 0)
        }
    }

    private fun switchTo(type: String) {
        // Tapping the list already shown does nothing, so no duplicate screen opens.
        if (type == hospitalType) return
        start(this, type)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code sets the change flag; a cancelled create
        // leaves the lists as they are.
        if (requestCode == DossierCreatePatientActivity.DO_CREATE_PATIENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mViewModel.entityDataChangedLiveData.value = 1
        }
    }
}
