/*
 * Shows a patient's follow-up records in a RecyclerView and opens
 * DossierStoreEntityCollectActivity for a tapped record. The records come from the activity-scoped
 * DossierPatientEntitiesViewModel. initFragment calls findView, initView and initData in that
 * order, so rvEntity is bound before the adapter is attached and the LiveData observer is
 * registered last. Records whose IS_OverTime_Code is "1" cannot be entered; their button opens a
 * date picker whose value is sent to setValidityBeOverdue.
 */
package com.dormera.lib_dossier.bedside.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierPatientFollowupListAdapter
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.patient.model.BedsideEntity
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientEntitiesViewModel
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_dossier.widget.DossierBottomDatePickerView
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 功能：随访列表
 */
class PatientFollowupListFragment : BaseFragment() {
    private lateinit var rvEntity: RecyclerView
    private val mAdapter = DossierPatientFollowupListAdapter()
    /**
     * The instance is shared with the host activity, so the list shows whatever is posted to
     * patientFollowupListLiveData from there.
     */
    private val mPatientEntitiesViewModel by activityViewModels<DossierPatientEntitiesViewModel>()

    override fun layoutId() = R.layout.do_fragment_patient_followup_list

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        findView(view)
        initView()
        initData()
    }

    private fun findView(view: View) {
        rvEntity = view.findViewById(R.id.rv_entity)
    }

    private fun initView() {
        initRv()
    }

    private fun initRv() {
        rvEntity.layoutManager = LinearLayoutManager(requireActivity())
        mAdapter.setOnItemClickListener { _, _, position ->
            startDossierStoreEntityCollectActivity(position)
        }
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only this child view is handled; clicks on other child views do nothing.
                if (view.id == R.id.tv_follow_visit_button) {
                    val entity = mAdapter.data[position] as BedsideEntity
                    if (entity.IS_OverTime_Code == "1") {
                        // Overdue follow-up: pick a new validity date before it can be entered
                        DossierDialogUtil.showBottomDialog(DossierBottomDatePickerView(
                            requireContext(),
                            resources.getString(R.string.do_date_picker_term)).apply {
                            setConfig(1, true, "")
                            // The picked value and entity.UID go to setValidityBeOverdue; UID must
                            // be non-null or the !! throws.
                            setOnConfirm { value, _ ->
                                lifecycleScope.launch {
                                    // The loading indicator is not cancelable, so the user waits
                                    // until the flow emits.
                                    showLoading(cancelable = false)
                                    mPatientEntitiesViewModel.setValidityBeOverdue(
                                        entity.UID!!,
                                        value
                                    ).collect {
                                        // Loading is dismissed on each value the flow emits.
                                        dismissLoading()
                                    }
                                }
                            }
                            setOnComplete { }
                        })
                        // Returning here keeps an overdue record from reaching
                        // startDossierStoreEntityCollectActivity through this button.
                        return
                    }
                    startDossierStoreEntityCollectActivity(position)
                }
            }

        })
        rvEntity.adapter = mAdapter
        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        // The empty view stays hidden until the first list arrives, so the placeholder does not
        // show before data loads; initData turns it on.
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    private fun startDossierStoreEntityCollectActivity(position: Int) {
        // The overdue check runs again here because plain item clicks call this method directly,
        // without going through the button handler.
        if ((mAdapter.data[position] as BedsideEntity).IS_OverTime_Code == "1") {
            ToastUtils.showShort("该随访已逾期，不能录入随访信息")
            return
        }
        // rvEntity's hash code is the throttle key, so rapid taps on different rows share one
        // limit.
        if (LimitClickUtil.isFastCLick(rvEntity.hashCode())) {
            return
        }
        DossierStoreEntityCollectActivity.startForResult(
            requireActivity(),
            mAdapter.data[position].entityID, //实体ID
            mAdapter.data[position].UID,//病例ID
            DossierSystemIdUtil.getCurProjectFollowupSystemId(),//随访建库ID
            mAdapter.data[position].Source_Case_ID,//随访病例ID
            mAdapter.data[position].Source_Type, //随访类型
        )
    }

    private fun initData() {
        mPatientEntitiesViewModel.patientFollowupListLiveData.observe(viewLifecycleOwner) {
            // A null value is ignored and the current list stays on screen.
            it?.let {
                mAdapter.setList(it)
                mAdapter.isUseEmpty = true
            }
        }
    }

}
