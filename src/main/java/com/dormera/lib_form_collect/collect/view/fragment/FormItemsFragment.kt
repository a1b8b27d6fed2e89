/*
 * Shows one form, or one group inside a form, as a list of editable items in a RecyclerView,
 * backed by a CollectViewModel shared across the activity. On start it records the current form
 * and parent ids and starts a load when the view model has no data for the form yet. It then
 * observes two LiveData streams: a positive change count reloads the enabled items through the
 * adapter's diff, and the editable state attaches the adapter and redraws every row. Tapping a
 * group item opens a nested copy of this fragment; tapping any other item opens an editor chosen
 * by its control type. Every editor reports back through doOnItemDataChanged, which passes the
 * edited bean to the view model.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.adapter.FormItemsRVAdapter
import com.dormera.lib_form_collect.collect.viewmodel.CollectViewModel
import com.dormera.lib_form_collect.collect.widget.formview.FCDynamicOptionFormView
import com.dormera.lib_form_collect.collect.widget.formview.picker.FCFormDateRangePicker
import com.dormera.lib_form_collect.collect.widget.formview.picker.FCSingleOptionPicker
import com.dormera.lib_form_collect.collect.widget.formview.subview.FormSubViewFactory
import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.model.FragmentFormItemInfo
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_form_collect.model.form_item.CommonGroupFormItemBean
import com.dormera.lib_form_collect.util.CollectFormUtil
import com.dormera.lib_form_collect.util.FCDialogUtil
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import org.json.JSONObject

class FormItemsFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fc_fragment_form_items
    }

    /**
     * Scoped to the activity, so nested FormItemsFragment instances for groups share this view
     * model and the data it has already loaded. That sharing is what lets isFormsItemData skip a
     * second load.
     */
    internal val mCollectViewModel: CollectViewModel by activityViewModels()

    private val mArgs by navArgs<FormItemsFragmentArgs>()

    /**
     * Created with the fragment, not with its view, so the same adapter instance is reused if the
     * view is recreated; setRVAdapter attaches it only when the RecyclerView has none.
     */
    private val mAdapter = FormItemsRVAdapter()

    /**
     * Assigned in findView; reading it before initFragment has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvFormItems: RecyclerView
    private var mAuditOpinionPopupWindow: PopupWindow? = null
    private var mAuditOpinionPopView: View? = null

    /**
     * findView must run before initView, because initRV writes to rvFormItems.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initPopupWindow()
        initView()
        initData()
    }

    private fun initPopupWindow() {

        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // PopupWindow below sets the width explicitly instead.
        mAuditOpinionPopView =
            layoutInflater.inflate(R.layout.fc_item_starend_info, null).also {}
        // Passing focusable = true together with outside touches means a tap outside the popup
        // dismisses it.
        mAuditOpinionPopupWindow = PopupWindow(
            mAuditOpinionPopView,
            resources.getDimensionPixelOffset(R.dimen.jh_dp_180),
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        ).also {
            it.isOutsideTouchable = true
        }
    }

    /**
     * Works as a toggle: a tap while the popup is showing only dismisses it, and the text is
     * replaced only when the popup is about to be shown.
     */
    private fun showAuditOpinion(view: View, values: String) {
        if (mAuditOpinionPopupWindow != null && mAuditOpinionPopupWindow?.isShowing == true) {
            mAuditOpinionPopupWindow?.dismiss()
        } else {
            mAuditOpinionPopView?.apply {
                findViewById<TextView>(R.id.msg)?.apply {
                    text = values
                }
            }
            mAuditOpinionPopupWindow?.showAsDropDown(view)
        }


    }

    fun onEnterAnimEnd() {
        LogUtils.d("onEnterAnimEnd: ")
    }

    private fun findView(view: View) {
        rvFormItems = view.findViewById(R.id.rv_form_items)
    }

    private fun initView() {
        initRV()
    }


    private fun initRV() {
        rvFormItems.layoutManager = LinearLayoutManager(requireActivity())
        // Group items navigate at once, even when the form is not editable; all other items must
        // pass the checks below in order before an editor opens.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            val itemBean = adapter.data[i] as FormItemBean

            if (itemBean is CommonGroupFormItemBean) {
                navigateToFormItemsFragment(itemBean)
            } else {
                if (!mCollectViewModel.getEditable()) {
                    ToastUtils.showShort(getString(R.string.fc_item_can_not_edit_tip))
                    return@setOnItemClickListener
                }

                // A disabled item is blocked with a read-only toast, except when its nameZh equals
                // the literal in the check; that one item goes on to the remaining checks.
                if (itemBean.designData?.disabled == true) {
                    if (itemBean.designData?.nameZh != "知情同意书") {
                        ToastUtils.showShort(getString(R.string.fc_read_only))
                        return@setOnItemClickListener
                    }

                }

                if (CollectFormUtil.isAutoGenerateItem(itemBean)) {
                    return@setOnItemClickListener
                }

                // The throttle is keyed by the bean's hashCode, so repeated taps on the same item
                // are dropped, while taps on different items are judged separately.
                if (LimitClickUtil.isFastCLick(itemBean.hashCode())) {
                    return@setOnItemClickListener
                }

                onFormItemClick(itemBean)
            }

        }
        mAdapter.setOnItemDataChanged {
            doOnItemDataChanged(it)
        }
        // Shows the item's warning text under the tapped view, or an empty string when
        // isWarningStr is null.
        mAdapter.setOnItemChildDataListener { view, itemBean ->
            val info = itemBean.designData?.isWarningStr ?: ""
            showAuditOpinion(view, info)
        }
        mAdapter.setOnDynamicOptionListener(object : FCDynamicOptionFormView.OnDynamicOptionListener {
            override fun onAddClick(itemBean: FormItemBean) {

                // launchWhenStarted holds the add until the fragment is started, and the job is
                // cancelled when the lifecycle is destroyed.
                lifecycleScope.launchWhenStarted {
                    mCollectViewModel.dynamicOptionAdd(itemBean)
                }
            }

            override fun onRemoveClick(itemBean: FormItemBean) {
                lifecycleScope.launchWhenStarted {
                    mCollectViewModel.dynamicOptionRemove(itemBean)
                }
            }
        })

        // Without this diff callback, the setDiffNewData call in refreshFormItems could not
        // compute per-row updates.
        mAdapter.setDiffCallback(mAdapter.diffItemCallback)
    }

    private fun onFormItemClick(formItemBean: FormItemBean) {
        // Requires designData to be non-null. A control type not listed below opens nothing.
        val selectedControlType = formItemBean.designData!!.selectedControlType
        when (selectedControlType) {
            "input-text" -> {
                //文本框
                showFormSubViewDialog(formItemBean)
            }
            "input-textarea" -> {
                //多行文本
                showFormSubViewDialog(formItemBean)
            }
            "input-number" -> {
                //数字输入框
                showFormSubViewDialog(formItemBean)
            }
            "input-number-unit" -> {
                //计量单位
                showFormSubViewDialog(formItemBean)
            }
            "radio" -> {
                // A radio item whose identifier contains the literal "fchr" is not opened here,
                // and identifier must be non-null for this check.
                if (formItemBean.designData!!.identifier!!.contains("fchr")) {
                    return
                } else {
                    showBottomFromSubViewDialog(formItemBean)
                }
            }

            "select" -> {
                showBottomFromSubViewDialog(formItemBean)
            }
            "checkbox" -> {
                //多选框
                showBottomFromSubViewDialog(formItemBean)
            }
            "date-time-picker" -> {
                //时间日期
                showFormSubViewDialog(formItemBean)
            }
            "date-interval" -> {
                //日期范围
                showFormDateRangePicker(formItemBean)
            }
            "cascade-select" -> {
                //级联选择
                showFormSubViewDialog(formItemBean)
            }
        }

    }

    /**
     * The picker's result callback goes to the same change path as the other editors.
     */
    private fun showFormDateRangePicker(formItemBean: FormItemBean) {
        FCFormDateRangePicker().show(requireActivity(), childFragmentManager, formItemBean) {
            doOnItemDataChanged(it)
        }
    }

    private fun showFormSubViewDialog(formItemBean: FormItemBean) {
        // The factory may return null, for example when a type has no sub-view; then no dialog is
        // shown.
        val formSubView = FormSubViewFactory.create(requireActivity(), formItemBean) ?: return

        formSubView.run {
            this.setFormItemBean(formItemBean)
            setOnItemDataChanged {
                doOnItemDataChanged(it)
            }
        }
        FCDialogUtil.showFormSubViewDialog(formSubView)
    }

    /**
     * Wired the same way as showFormSubViewDialog; the two differ only in that this one shows a
     * bottom dialog.
     */
    private fun showBottomFromSubViewDialog(formItemBean: FormItemBean) {
        val formSubView = FormSubViewFactory.create(requireActivity(), formItemBean) ?: return

        formSubView.run {
            this.setFormItemBean(formItemBean)
            setOnItemDataChanged {
                doOnItemDataChanged(it)
            }
        }
        FCDialogUtil.showFormSubViewBottomDialog(formSubView)

    }

    /**
     * Fills the picker with the item's options and current data, but attaches no change callback,
     * so a choice made in it is not sent to the view model.
     */
    @Deprecated("使用 showBottomFromSubViewDialog")
    private fun showSingleOptionPicker(formItemBean: FormItemBean) {
        FCSingleOptionPicker(requireActivity()).run {
            this.setOptionList(formItemBean.designAttr?.options)
            this.setDefaultValue(formItemBean.data)
            show()
        }
    }

    private fun doOnItemDataChanged(formItemBean: FormItemBean) {
        // launchWhenCreated lets the update run while an editor dialog covers the fragment and it
        // is only started or paused.
        lifecycleScope.launchWhenCreated {
            LogUtils.d("doOnItemDataChanged")
            mCollectViewModel.onItemDataChange(formItemBean)

        }
    }

    private fun initData() {
        val extraFormId = mArgs.formId
        val extraParentFormId = mArgs.parentId
        // Stored before any load so the view model knows which form and parent this screen shows.
        mCollectViewModel.setCurFragmentParentId(FragmentFormItemInfo(extraFormId, extraParentFormId))
        // A load runs only when formId and userJson are non-empty, systemID and caseUid are
        // non-null and non-empty, and the view model holds no items for formId yet.
        if (mArgs.formId.isNotEmpty()
            && mArgs.userJson.isNotEmpty()
            && mArgs.systemID!!.isNotEmpty()
            && mArgs.caseUid!!.isNotEmpty()
            //没有相应数据
            && !mCollectViewModel.isFormsItemData(mArgs.formId)
        ) {


            // userJson must hold a "userinfo" object with "account" and "uuCode" strings; a
            // missing key makes getString throw JSONException.
            val userObj = JSONObject(mArgs.userJson).get("userinfo")
            val userBeandata = JSONObject(userObj.toString())

            val requestData = GetFormRequestData(
                account = userBeandata.getString("account"),
                uuCode = userBeandata.getString("uuCode"),
                systemID = mArgs.systemID!!,
                formId = mArgs.formId,
                caseUid = mArgs.caseUid!!,
            )
            val data: GetFormRequestData
            // The three stroke forms listed here also need the in-hospital form, so both requests
            // go to checkLoadTwoFormsData together. The loading dialog cannot be cancelled until
            // the call returns.
            when (mArgs.formId) {
                CollectFormIdConstant.FORM_ID_STROKE_JMRS.toString(),
                CollectFormIdConstant.FORM_ID_STROKE_XGNJR.toString(),
                CollectFormIdConstant.FORM_ID_STROKE_NCX.toString(),
                    -> {
                    data = GetFormRequestData(
                        account = userBeandata.getString("account"),
                        uuCode = userBeandata.getString("uuCode"),
                        systemID = mArgs.systemID!!,
                        formId = CollectFormIdConstant.FORM_ID_STROKE_IN_HOSPITALE.toString(),
                        caseUid = mArgs.caseUid!!,
                    )
                    lifecycleScope.launchWhenStarted {
                        showLoading(cancelable = false)
                        mCollectViewModel.checkLoadTwoFormsData(
                            data,
                            requestData,
                            mArgs!!.projectId
                        )
                        dismissLoading()


                    }
                }
                // Requests this form plus the in-hospital form in one call. getRequestData drops
                // any form already loaded, so if the in-hospital form is present, only one request
                // is sent.
                CollectFormIdConstant.FORM_ID_STROKE_CHUYUANQINGKUANG.toString() -> {
                    lifecycleScope.launchWhenStarted {
                        showLoading(cancelable = false)
                        mCollectViewModel.loadFormAllItemData(
                            getRequestData(
                                userBeandata,
                                mutableListOf(
                                    CollectFormIdConstant.FORM_ID_STROKE_CHUYUANQINGKUANG.toString(),
                                    CollectFormIdConstant.FORM_ID_STROKE_IN_HOSPITALE.toString()
                                )
                            ),
                            mArgs!!.projectId
                        )
                        dismissLoading()

                    }

                }
                // Loads the seven hypergenic forms together, again without the ones the view model
                // already holds.
                CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG.toString() -> {
                    lifecycleScope.launchWhenStarted {
                        showLoading(cancelable = false)
                        mCollectViewModel.loadFormAllItemData(
                            getRequestData(
                                userBeandata,
                                mutableListOf(
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_JWS.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_TGJSC.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_SHFS.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_JZS.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_SYSJC.toString(),
                                    CollectFormIdConstant.FORM_ID_HYPERGENIC_BASE_INFO.toString(),
                                )
                            ),
                            mArgs!!.projectId
                        )
                        dismissLoading()

                    }

                }
                else -> {
                    // The default case loads only the fragment's own form, using the requestData
                    // built above.
                    lifecycleScope.launchWhenStarted {
                        showLoading(cancelable = false)
                        val res =
                            mCollectViewModel.loadFormsItemData(requestData, mArgs!!.projectId)
                        dismissLoading()
                        if (res == 0) {
                            dismissLoading()
                        }
                    }
                }
            }

        }


        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // A null value counts as 0, and only positive values trigger a refresh.
        mCollectViewModel.formItemDataChangeLiveData.observe(
            viewLifecycleOwner,
            { if ((it ?: 0) > 0) refreshFormItems() })

        // The adapter is attached here or in refreshFormItems, whichever runs first. A change in
        // editable state redraws every row so each item view can pick up the new flag.
        mCollectViewModel.itemEditableState.observe(viewLifecycleOwner, { date ->
            setRVAdapter()
            mAdapter.setEditable(date)
            mAdapter.notifyDataSetChanged()

        })

    }

    /**
     * Builds one request per form id that the view model does not yet hold, using the shared
     * account, uuCode, systemID and caseUid. For example, ids [A, B] with A already loaded return
     * a list with only B's request; if both are loaded, the list is empty.
     */
    private fun getRequestData(userinfo: JSONObject, mForms: MutableList<String>): ArrayList<GetFormRequestData> {
        val list = ArrayList<GetFormRequestData>()
        for (i in mForms) {
            if (!mCollectViewModel.isFormsItemData(i)) {
                list.add(
                    GetFormRequestData(
                    account = userinfo.getString("account"),
                    uuCode = userinfo.getString("uuCode"),
                    systemID = mArgs.systemID!!,
                    formId = i.toString(),
                    caseUid = mArgs.caseUid!!,
                      )
                )
            }

        }
        return list
    }

    /**
     * Until an observer calls this, the RecyclerView has no adapter and shows nothing.
     */
    private fun setRVAdapter() {
        if (rvFormItems.adapter == null) {
            LogUtils.d("setRVAdapter if null")
            rvFormItems.adapter = mAdapter
        }
    }

    private fun refreshFormItems() {
        // launchWhenResumed holds the refresh until the fragment is resumed, so changes made while
        // a dialog is open are applied once it closes.
        lifecycleScope.launchWhenResumed {
            setRVAdapter()
            // Items are filtered by both formId and parentId, so a nested group screen lists only
            // that group's children.
            val enableFormItems =
                mCollectViewModel.getEnableFormItems(mArgs.formId, mArgs.parentId)
            LogUtils.d("setDiffNewData s")
            // The result is copied into a new mutable list, because setDiffNewData takes a
            // MutableList.
            mAdapter.setDiffNewData(enableFormItems.toMutableList())
            LogUtils.d("setDiffNewData e")
        }

    }


    private fun navigateToFormItemsFragment(formItemBean: FormItemBean) {
        // Reopens this fragment for the same form, passing the group's identifier and nameZh after
        // formId, or empty strings when they are null, and empty strings for the last four
        // arguments.
        val action = FormItemsFragmentDirections.actionFormItemsFragmentToFormItemsFragment(
            mArgs.formId,
            formItemBean.designData?.identifier ?: "",
            formItemBean.designData?.nameZh ?: "",
            "",
            "",
            "",
            ""
        )
        // The new instance shares the activity view model, so it can list the group's items from
        // data that is already loaded.
        findNavController().navigate(action)
    }

    /**
     * Left empty. mArgs is resolved lazily by navArgs on first use.
     */
    private fun initArgs() {

    }
}
