/*
 * Screen with no content of its own that waits for the activity-shared form view model to report a
 * successful form design load, then navigates to the items fragment for the first form. The view
 * model fills the state and formIds, and this fragment only reacts to them.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.viewmodel.CustomCollectViewModel
import com.dormera.lib_form_collect.model.CommonUiState
import com.dormera.lib_scoring_tool.base.BaseFragment

@Deprecated("弃用")
class CustomSingleFormMainFragment : BaseFragment() {
    override fun layoutId(): Int = R.layout.fc_fragment_custom_single_form_main

    /**
     * Scoped to the activity, so state loaded by other fragments in the same activity is visible
     * here.
     */
    private val mCustomCollectViewModel: CustomCollectViewModel by activityViewModels()

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData() {
        lifecycleScope.launchWhenCreated {
            // The observer is tied to the view lifecycle and is dropped when the view is
            // destroyed.
            mCustomCollectViewModel.loadFormsDesignUiState.observe(viewLifecycleOwner) {
                when (it) {
                    is CommonUiState.Success -> {
                        // Every Success value delivered triggers a navigation. Loading and error
                        // states are ignored.
                        navigateToSingleFormFragment()
                    }

                    else -> {}
                }
            }
        }
    }

    private fun navigateToSingleFormFragment() {
        LogUtils.d("navigateToSingleFormFragment")
        // Needs at least one form id, because indexing an empty list throws. Only the first form
        // is opened.
        val formId = mCustomCollectViewModel.formIds[0]
        val formData =
            mCustomCollectViewModel.getFormData(mCustomCollectViewModel.formIds[0])
        // If no form data is found, the title falls back to an empty string.
        val formName = formData?.formName ?: ""

        val directions =
            CustomSingleFormMainFragmentDirections.actionCustomSingleFormMainFragmentToCustomSingleFormItemsFragment(
                formId, "fcrt_item", formName
            )
        findNavController().navigate(directions)

    }


    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d("onDestroy")
    }


    private fun initView() {

    }
}
