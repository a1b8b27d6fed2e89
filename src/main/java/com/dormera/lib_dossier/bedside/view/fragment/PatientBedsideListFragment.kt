/*
 * Shows the bedside entity list held by an activity-scoped ViewModel in a RecyclerView.
 * initFragment finds the list, sets up the adapter and listeners, and only then starts observing,
 * so the adapter exists before the first data arrives. Tapping a row opens the collect activity
 * for that entity. Tapping a child view asks for confirmation, then deletes the entity through the
 * ViewModel and posts an event on EventBus when the delete succeeds.
 */
package com.dormera.lib_dossier.bedside.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierPatientBedsideListAdapter
import com.dormera.lib_dossier.bedside.view.DossierStoreEntityCollectActivity
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.patient.model.BedsideEntity
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientEntitiesViewModel
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierSystemIdUtil
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus

/**
 * 床旁病案列表
 */
class PatientBedsideListFragment : BaseFragment() {

    /**
     * Bound in findView, so any access before initFragment runs throws.
     */
    private lateinit var rvEntity: RecyclerView

    private val mAdapter = DossierPatientBedsideListAdapter()

    /**
     * Activity-scoped, so this instance outlives the fragment's own recreation within the same
     * activity.
     */
    private val mPatientEntitiesViewModel by activityViewModels<DossierPatientEntitiesViewModel>()

    override fun layoutId(): Int {

        return R.layout.do_fragment_patient_bedside_list
    }

    override fun initFragment(view: View, savedInstanceState: Bundle?) {

        // findView
        findView(view)
        // initView
        initView()
        // initData
        initData()
    }

    /**
     * findView
     */
    private fun findView(view: View) {

        rvEntity = view.findViewById(R.id.rv_entity)
    }

    /**
     * initView
     */
    private fun initView() {

        initRv()
    }

    private fun initRv() {

        rvEntity.layoutManager = LinearLayoutManager(requireActivity())

        mAdapter.setOnItemClickListener { adapter, view, position ->

            if (LimitClickUtil.isFastCLick(rvEntity.hashCode())) {

                return@setOnItemClickListener
            }

            // Passes the row's entity id, UID, source case id and source type, together with the
            // current project's in-hospital system id.
            DossierStoreEntityCollectActivity.startForResult(
                requireActivity(),
                mAdapter.data[position].entityID,
                mAdapter.data[position].UID,
                DossierSystemIdUtil.getCurProjectInHospitalSystemId(),
                mAdapter.data[position].Source_Case_ID,
                mAdapter.data[position].Source_Type
            )
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            if (LimitClickUtil.isFastCLick(rvEntity.hashCode())) {

                return@setOnItemChildClickListener
            }

            // Taken before the dialog opens, so the confirm callback deletes this row's entity
            // even if the list changes while the dialog is shown.
            val entity = mAdapter.data[position]

            DossierDialogUtil.showCommonMessageDialog(
                requireActivity(),
                getString(R.string.do_entity_delete_tip),
                {

                    // The dialog is hidden before the delete shows its loading indicator.
                    it.hide()
                    entityDelete(entity)
                }
            )
        }

        rvEntity.adapter = mAdapter

        // The empty view stays off until the first non-null list arrives, so the placeholder does
        // not flash before data loads.
        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    fun entityDelete(data: BedsideEntity) {

        // The work runs only while the fragment is at least STARTED and is suspended otherwise.
        lifecycleScope.launchWhenStarted {

            // Non-cancelable, so the indicator stays up until the delete result is collected.
            showLoading(cancelable = false)

            mPatientEntitiesViewModel.entityDelete(data).collect {

                dismissLoading()

                // A ret of 0 means success, and the event carries the entity's status and UID to
                // subscribers. Any other value shows the result's msg instead.
                if (it.ret == 0) {

                    ToastUtils.showShort("档案删除成功")

                    EventBus.getDefault().post(
                        DossierEntityDeletedEvent(
                            data.status,
                            data.UID
                        )
                    )
                } else {

                    ToastUtils.showShort(it.msg)
                }
            }
        }
    }

    /**
     * initData
     */
    private fun initData() {

        mPatientEntitiesViewModel.patientBedsideListLiveData.observe(viewLifecycleOwner) {

            // Null values are ignored, which leaves both the current list and the empty-view
            // setting unchanged.
            if (it != null) {

                mAdapter.setList(it)
                // From now on, an empty list shows the empty view.
                mAdapter.isUseEmpty = true
            }
        }
    }
}
