/*
 * Takes a user bean passed as JSON in the arguments, checks it and caches it through
 * DossierCacheUtil, then shows a three-column grid of projects supplied by
 * DossierProjectSelectViewModel. Tapping a project stores its projectID in the cache and starts
 * DossierHomeActivity, which relies on that cached user and project. The fragment is marked
 * deprecated.
 */
package com.dormera.lib_dossier.home.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.home.adapter.DossierProjectSelectAdapter
import com.dormera.lib_dossier.home.model.DossierProjectBean
import com.dormera.lib_dossier.home.view.DossierHomeActivity
import com.dormera.lib_dossier.home.viewmodel.DossierProjectSelectViewModel
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.STUserBean

@Deprecated(message = "停止维护该类, 通过DossierProjectSelectActivity启动")
class DossierProjectSelectFragment : BaseFragment() {

    companion object {
        private const val ARG_USER_BEAN = "userBean"

        /**
         * Gson turns the bean into a JSON string, because the Bundle carries it under
         * ARG_USER_BEAN as a plain string; initUserBean parses it back.
         */
        fun newInstance(userBean: STUserBean): DossierProjectSelectFragment {
            return DossierProjectSelectFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_BEAN, Gson().toJson(userBean))
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.do_fragment_dossier_project_select
    }

    private val mViewModel by viewModels<DossierProjectSelectViewModel>()

    private lateinit var rvProjectSelect: RecyclerView

    private lateinit var mProjectSelectAdapter: DossierProjectSelectAdapter

    /**
     * The order matters: the user is checked and cached before any view work, and initRV must
     * create mProjectSelectAdapter before initData observes, or the lateinit access throws.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView()
        initView()
        initData()
    }

    private fun initArgs() {
        // With no arguments nothing is checked or cached, and the fragment still loads the grid.
        arguments?.run {
            initUserBean(getString(ARG_USER_BEAN))
        }
    }

    /**
     * A missing JSON string makes fromJson return null, so the check fails and the thrown
     * NotImplementedError crashes the fragment rather than caching a partial user.
     */
    private fun initUserBean(stUserBeanJson: String?) {
        val stUserBean = Gson().fromJson(stUserBeanJson, STUserBean::class.java)
        if (!checkUserBean(stUserBean)) {
            LogUtils.e("stUserBean have error attr.")
            throw NotImplementedError("stUserBeanJson check error")
        }
        DossierCacheUtil.saveUserBean(stUserBean)
    }

    /**
     * Returns true only when account, uuCode and uuName are all non-empty; a null userinfo makes
     * the first of these checks fail.
     */
    private fun checkUserBean(userBean: STUserBean?): Boolean {
        if (userBean == null) {
            return false
        }
        if (TextUtils.isEmpty(userBean.userinfo?.account)) {
            return false
        }
        if (TextUtils.isEmpty(userBean.userinfo?.uuCode)) {
            return false
        }
        if (TextUtils.isEmpty(userBean.userinfo?.uuName)) {
            return false
        }
        return true
    }

    private fun findView() {
        rvProjectSelect = requireView().findViewById(R.id.rv_project_select)
    }

    private fun initView() {
        initRV()
    }

    private fun initRV() {
        // Three columns, so the twelve projects from initAllProject fill four rows.
        val manager = GridLayoutManager(requireActivity(), 3)
        mProjectSelectAdapter = DossierProjectSelectAdapter()
        rvProjectSelect.layoutManager = manager
        rvProjectSelect.adapter = mProjectSelectAdapter
        // The project id is saved before the activity starts, because
        // DossierHomeViewModel.initProject reads it back from the cache.
        mProjectSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as DossierProjectBean
            DossierCacheUtil.setProjectId(bean.projectID)

            LogUtils.d("Bean:" + bean.projectName)
            DossierHomeActivity.start(requireActivity())

        }
    }

    private fun initData() {
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed; the observer is
        // attached before initAllProject sets the value.
        mViewModel.projectSelectListLiveData.observe(viewLifecycleOwner) {list ->
            mProjectSelectAdapter.setList(list)
        }
        mViewModel.initAllProject()
    }
}
