/*
 * Lists patients from DossierMyPatientViewModel's LiveData and pages them on the client, ten at a
 * time, out of the cached patientList. Each emission replaces the cache, showFirstPage resets the
 * list to the first ten, and onLoadMore registers a listener that appends the next slice after a
 * one-second delay. page, totalPatientNum and patientList are shared by these steps. A pull to
 * refresh only re-pages the cached list and does not ask the ViewModel for new data. Tapping an
 * item opens DossierPatientEntitiesActivity with that patient's UID.
 */
package com.dormera.lib_dossier.patient.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.adapter.DossierMyPatientAdapter
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.patient.view.DossierPatientEntitiesActivity
import com.dormera.lib_dossier.patient.viewmodel.DossierMyPatientViewModel
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Deprecated(message = "弃用")
class DossierMyPatientFragment : BaseFragment() {

    private lateinit var rvMyPatient: RecyclerView
    private lateinit var rlMyPatient: SmartRefreshLayout
    private lateinit var mAdapter: DossierMyPatientAdapter

    private val mViewModel: DossierMyPatientViewModel by lazy {
        ViewModelProvider(this)[DossierMyPatientViewModel::class.java]
    }

    /**
     * Snapshot of patientList.size taken in showFirstPage; all load-more bounds use it.
     */
    private var totalPatientNum: Int = 0

    /**
     * Count of ten-item pages currently shown; showFirstPage resets it to 1.
     */
    private var page: Int = 1

    private val patientList = ArrayList<DossierPatientBean>()

    override fun layoutId() = R.layout.do_fragment_dossier_my_patient

    override fun initFragment(
        view: View,
        savedInstanceState: Bundle?
    ) {
        LogUtils.d("Fragment")
        findView(view)
        initView()
        initData()
        rlMyPatient.setOnRefreshListener { onRefresh() }
    }

    private fun findView(view: View) {
        rvMyPatient = view.findViewById(R.id.rv_my_patient)
        rlMyPatient = view.findViewById(R.id.rl_my_patient_f)
    }

    private fun initView() {
        initRV()
        LogUtils.d("initView")
    }

    private fun initRV() {
        mAdapter = DossierMyPatientAdapter()
        rvMyPatient.layoutManager = LinearLayoutManager(requireActivity())
        rvMyPatient.adapter = mAdapter
        mAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            if (!LimitClickUtil.isFastCLick(rvMyPatient.hashCode())) {
                DossierPatientEntitiesActivity.start(requireActivity(), mAdapter.data[position].UID)
            }
        }
        mAdapter.setEmptyView(DossierEmptyDataView(requireActivity()))
        mAdapter.notifyDataSetChanged()
    }

    private fun initData() {
        LogUtils.d("initData")
        mViewModel.patientListLiveData.observe(this@DossierMyPatientFragment) { result ->
            LogUtils.d("observe")
            // Each emission replaces the cache instead of adding to it.
            patientList.clear()
            patientList.addAll(result)
            showFirstPage()
            LogUtils.d("showPatient")
            // The load-more listener is registered again with each emission.
            onLoadMore()
            LogUtils.d(patientList.size)
        }
    }

    private fun onRefresh() {
        lifecycleScope.launchWhenCreated {
            // Ends the refresh animation after 1000 ms; the list is then rebuilt from the cached
            // patientList.
            rlMyPatient.finishRefresh(1000)
            LogUtils.d("onRefresh")
            showFirstPage()
            LogUtils.d("showPatient")
            onLoadMore()
            LogUtils.d(patientList.size)
        }
    }

    private fun showFirstPage() {
        page = 1
        totalPatientNum = patientList.size
        // With 25 patients, this shows indices 0 to 9; with 7, all seven are shown.
        if (totalPatientNum >= 10) {
            mAdapter.setList(patientList.subList(0, 10))
        } else {
            mAdapter.setList(patientList)
        }
        LogUtils.d(totalPatientNum)
    }

    /**
     * 每页数量固定为10，如果集合长度小于10，或者将要加载的部分包含集合最后一个，与末尾对齐取全
     */
    private fun onLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Fewer than ten patients means showFirstPage already showed them all.
            if (totalPatientNum >= 10) {
                // Appends after a one-second delay.
                rvMyPatient.postDelayed({
                    // With 25 patients: on the first call, 10 are shown and 15 remain, which is
                    // more than 10, so page becomes 2 and rows 10 to 19 are added. On the next
                    // call, 5 remain, so the else branch adds rows 20 to 24 and ends loading. With
                    // exactly 20, the else branch adds rows 10 to 19 at once.
                    if ((mAdapter.data.size < totalPatientNum &&
                                totalPatientNum - mAdapter.data.size > 10)
                    ) {
                        page++
                        val list = patientList.subList(10 * (page - 1), 10 * page)
                        mAdapter.addData(list)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        val list =
                            patientList.subList(10 * page, totalPatientNum)
                        mAdapter.addData(list)
                        // Passing false keeps the end-of-list footer visible.
                        mAdapter.loadMoreModule.loadMoreEnd(false)
                    }
                }, 1000)
            } else {
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
    }

}
