/*
 * Shows the enabled forms held by the activity-shared CollectViewModel as a list and sends the
 * user to the form items screen. A form click passes the form id and title, plus the case
 * arguments read at start-up, to that screen. A tap on a form's icon toggles a popup holding that
 * form's warning text. The list is rebuilt whenever the view model's change counter is positive.
 * When there is a single enabled form and the view model allows skipping, the list is bypassed
 * entirely.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.adapter.FormsRVAdapter
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.model.FragmentFormItemInfo
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.core.model.FormData

class FormListFragment: BaseFragment() {

    private lateinit var rvForms: RecyclerView
    /**
     * Scoped to the activity, so the form data and change counter are shared with the items
     * fragment across navigation.
     */
    private val mCollectViewModel: CollectViewModel by activityViewModels()

    private val mAdapter = FormsRVAdapter()

    override fun layoutId() = R.layout.fc_fragment_form_list

    private var userJson = ""//用户信息json
    private var caseUid: String = ""
    private var systemID: String = ""
    private var projectId: String = ""

    /**
     * Order matters: arguments must be read before any navigation can use them, and findView must
     * run before initView because initRv uses rvForms.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initPopupWindow()
        initView()
        initData()
    }

    private var mAuditOpinionPopupWindow : PopupWindow? = null
    private var mAuditOpinionPopView   : View?      = null //审核意见提示view
    //初始化弹窗
    private fun initPopupWindow(){
        //审核意见新布局
        mAuditOpinionPopView = layoutInflater.inflate(R.layout.fc_item_starend_info, null)
        val netError = resources.getDimensionPixelOffset(R.dimen.jh_dp_180)
        // Fixed width from a dimension resource and wrap-content height; with focusable set and
        // outside touches enabled, tapping elsewhere dismisses it.
        mAuditOpinionPopupWindow = PopupWindow(mAuditOpinionPopView, netError, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mAuditOpinionPopupWindow!!.isOutsideTouchable = true
    }

    /**
     * Stays 0 until the user opens a form from the list; the skip path never sets it, so only a
     * return from a clicked form triggers the onResume refresh.
     */
    private var pageStart = 0
    private fun initArgs() {
        arguments?.run {
            // A missing key makes getString return null, and toString() on null gives the text
            // "null", not an empty string.
            userJson = getString("userJson").toString()
            caseUid = getString("caseUid").toString()
            systemID = getString("systemID").toString()
            projectId = getString("projectId").toString()
        }
    }
    private fun findView(view: View) {
        rvForms = view.findViewById(R.id.rv_forms)
    }

    private fun initView() {
        initRv()
    }

    override fun onResume() {
        super.onResume()
        //第一次进入页面的onResume 不需要重复执行
        //从子节点表，返回列表，重新刷新一下可写表单
        if (pageStart != 0) {
            // Runs the refresh only once the lifecycle is resumed, after the user comes back from
            // the items screen.
            lifecycleScope.launchWhenResumed {
                mCollectViewModel.refreshEnableItems()
            }
        }
    }

    private fun initRv() {
        rvForms.layoutManager = LinearLayoutManager(requireActivity())
        rvForms.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, _, position ->
            navigateToFormItemsFragment(adapter.data[position] as FormData)
        }
        mAdapter.setOnItemChildClickListener( object : OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.data[position] as FormData
                when(view.id) {
                    R.id.iv_icon_jg -> {//审核意见展示
                        showAuditOpinion(view, data.isWarningStr)
                    }
                }
            }
        })
        mAdapter.notifyDataSetChanged()
    }

    private fun showAuditOpinion(view: View, values: String) {
        // Acts as a toggle: a second tap on any icon closes the open popup instead of reopening
        // it.
        if (mAuditOpinionPopupWindow?.isShowing == true) {
            mAuditOpinionPopupWindow?.dismiss()
        } else {
            // The text is set before showing so the popup sizes itself to the current warning.
            val msg = mAuditOpinionPopView?.findViewById<TextView>(R.id.msg)
            msg?.text = values
            mAuditOpinionPopupWindow?.showAsDropDown(view)
        }
    }

    private fun initData() {
        mCollectViewModel.setCurFragmentParentId(FragmentFormItemInfo("", ""))
        mCollectViewModel.formItemDataChangeLiveData.observe(viewLifecycleOwner) {
            // Zero or negative counter values are ignored; launchWhenStarted holds the refresh,
            // and any skip navigation, until the fragment is started.
            if (it > 0)
                lifecycleScope.launchWhenStarted { refreshForms() }
        }
    }

    fun refreshForms() {
        val forms = mCollectViewModel.getEnableForms()
        // Example: one enabled form with skipping allowed navigates straight to its items through
        // the pop-up action; two forms, or skipping off, fill the list instead.
        if (forms.size == 1 && mCollectViewModel.isSkipFormList())//表单只有一个，跳过列表，直接跳到下一页面
            navigatePopUpToFormItemsFragment(forms[0])
        else
            mAdapter.setList(forms)
    }

    private fun navigateToFormItemsFragment(formData: FormData) {//点击进入表单下的条目页面
        // Marks that the user left via the list, so onResume refreshes the enabled items on
        // return.
        pageStart = 1
        val formWarning = formData.isWarningStr
        val formId = formData.formId.toString()
        val formTitle = formData.formName
        // Null form names become an empty title; the remaining arguments are forwarded unchanged
        // from this fragment's own arguments.
        val bundle = FormListFragmentDirections.actionFormListFragmentToFormItemsFragment(formId,
            "fcrt_item", formTitle?:"", userJson, caseUid, systemID, projectId)
        findNavController().navigate(bundle)
    }
    private fun navigatePopUpToFormItemsFragment(formData: FormData) {//直接跳过表单列表，跳转到表单下的条目页面
        val formId = formData.formId.toString()
        val formTitle = formData.formName
        val bundle = FormListFragmentDirections.actionPopUpToFormListFragmentToFormItemsFragment(formId, "fcrt_item",
            formTitle?:"", userJson, caseUid, systemID, projectId)
        findNavController().navigate(bundle)
    }

}
