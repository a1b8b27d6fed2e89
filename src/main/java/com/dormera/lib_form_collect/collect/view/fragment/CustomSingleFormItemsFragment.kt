/*
 * Lists the enabled form items for one form and parent level, reading them from a view model
 * shared across the host activity. Tapping a group item opens a new instance of this same
 * fragment, with the group's identifier as the parent, so nested levels stack on the back stack.
 * Tapping any other item opens an editing sub-view in a centered or bottom dialog, chosen by its
 * control type. Edits go back through the view model, and the list reloads whenever the view
 * model's change LiveData emits a value above zero.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.adapter.FormItemsRVAdapter
import com.dormera.lib_form_collect.collect.viewmodel.CustomCollectViewModel
import com.dormera.lib_form_collect.collect.widget.formview.picker.FCSingleOptionPicker
import com.dormera.lib_form_collect.collect.widget.formview.subview.FormSubViewFactory
import com.dormera.lib_form_collect.model.form_item.CommonGroupFormItemBean
import com.dormera.lib_form_collect.util.FCDialogUtil
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.model.FormItemBean

@Deprecated("弃用")
class CustomSingleFormItemsFragment : BaseFragment() {
    private lateinit var rvFormItems: RecyclerView

    /**
     * Scoped to the activity, so nested instances of this fragment reached by navigation all read
     * and edit the same view model state.
     */
    private val mCollectViewModel: CustomCollectViewModel by activityViewModels()
    /**
     * Supplies formId and parentId; parentId picks which level of the form tree this instance
     * lists.
     */
    private val mArgs: CustomSingleFormItemsFragmentArgs by navArgs()
    private val mAdapter = FormItemsRVAdapter()

    override fun layoutId(): Int = R.layout.fc_fragment_custom_form_items

    /**
     * Order matters: findView must assign rvFormItems before initView uses it, or the lateinit
     * access throws UninitializedPropertyAccessException; data is loaded last, once the adapter is
     * attached.
     */
    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initArgs()
        findView(view)
        initView()
        initData()
    }

    private fun findView(view: View) {
        rvFormItems = view.findViewById(R.id.rv_form_items)
    }

    private fun initView() {
        initRV()
    }

    private fun initRV() {
        rvFormItems.layoutManager = LinearLayoutManager(requireActivity())
        // Position indexes the adapter's current list; group items open a nested list instead of
        // an editor.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as FormItemBean
            if (item is CommonGroupFormItemBean) navigateToFormItemsFragment(item) else onFormItemClick(item)
        }
        rvFormItems.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    private fun onFormItemClick(formItemBean: FormItemBean) {
        // Throws NullPointerException when designData is null; a null control type returns
        // silently, and any type not listed below does nothing.
        when (formItemBean.designData!!.selectedControlType ?: return) {
            "select" -> showBottomFromSubViewDialog(formItemBean)
            "date-time-picker" -> showFormSubViewDialog(formItemBean)
            "input-text", "input-textarea", "input-number", "input-number-unit" -> showFormSubViewDialog(
                formItemBean
            )
            "radio" -> {
                // Throws NullPointerException if a radio item has no identifier.
                val identifier = formItemBean.designData!!.identifier!!
                // Radio items whose identifier contains "fchr" are not editable here
                if (identifier.contains("fchr")) {
                    return
                }
                showBottomFromSubViewDialog(formItemBean)
            }
            "checkbox" -> showBottomFromSubViewDialog(formItemBean)
        }
    }

    /**
     * Shows the centered dialog, used for date-time and text or number inputs; if the factory
     * returns null for the item, nothing is shown.
     */
    private fun showFormSubViewDialog(formItemBean: FormItemBean) {
        val formSubView =
            FormSubViewFactory.create(requireActivity(), formItemBean) ?: return
        formSubView.setFormItemBean(formItemBean)
        formSubView.setOnItemDataChanged { doOnItemDataChanged(it) }
        FCDialogUtil.showFormSubViewDialog(formSubView)
    }

    /**
     * Same wiring as showFormSubViewDialog, but shown as a bottom dialog; used for select,
     * checkbox and editable radio items.
     */
    private fun showBottomFromSubViewDialog(formItemBean: FormItemBean) {
        val formSubView =
            FormSubViewFactory.create(requireActivity(), formItemBean) ?: return
        formSubView.setFormItemBean(formItemBean)
        formSubView.setOnItemDataChanged { doOnItemDataChanged(it) }
        FCDialogUtil.showFormSubViewBottomDialog(formSubView)
    }

    @Deprecated("使用 showBottomFromSubViewDialog")
    private fun showSingleOptionPicker(formItemBean: FormItemBean) {
        val singleOptionPicker = FCSingleOptionPicker(requireActivity())
        singleOptionPicker.setOptionList(formItemBean.designAttr?.options)
        singleOptionPicker.setDefaultValue(formItemBean.data)
        singleOptionPicker.show()
    }

    private fun doOnItemDataChanged(formItemBean: FormItemBean) {
        // Runs in lifecycleScope, so the update is cancelled if the fragment is destroyed before
        // it runs.
        lifecycleScope.launchWhenCreated {
            mCollectViewModel.onItemDataChange(formItemBean)
        }
    }

    private fun initData() {
        refreshFormItems()

        // Bound to viewLifecycleOwner so the observer is dropped with the view and not added twice
        // when the view is recreated; values of zero or below cause no reload.
        mCollectViewModel.formItemDataChangeLiveData.observe(viewLifecycleOwner) {
            if (it > 0) refreshFormItems()
        }
    }

    private fun refreshFormItems() {
        val list = mCollectViewModel.getEnableFormItems(mArgs.formId, mArgs.parentId)
        // Replaces the whole adapter list with the freshly filtered items.
        mAdapter.setList(list)
    }

    private fun navigateToFormItemsFragment(formItemBean: FormItemBean) {
        val formId = mArgs.formId
        // A missing identifier or name becomes an empty string, so navigation still happens; for
        // example, a group with identifier "g1" opens a list for the same formId with parentId
        // "g1".
        val identifier = formItemBean.designData?.identifier ?: ""
        val title = formItemBean.designData?.nameZh ?: ""
        val action =
            CustomSingleFormItemsFragmentDirections.actionCustomSingleFormItemsFragmentToCustomSingleFormItemsFragment(
                formId,
                identifier,
                title
            )
        findNavController().navigate(action)
    }

    /**
     * Intentionally empty; arguments are read lazily through mArgs.
     */
    private fun initArgs() {}
}
