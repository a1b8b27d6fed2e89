/*
 * Builds the navigation directions from the main fragment to the items fragment. The companion
 * factory wraps the form id, parent id and title in a private NavDirections implementation.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_form_collect.R

class CustomSingleFormMainFragmentDirections private constructor() {
    companion object {
        fun actionCustomSingleFormMainFragmentToCustomSingleFormItemsFragment(
            formId: String,
            parentId: String,
            title: String
        ): NavDirections = ActionCustomSingleFormMainFragmentToCustomSingleFormItemsFragment(
            formId,
            parentId,
            title
        )
    }

    private data class ActionCustomSingleFormMainFragmentToCustomSingleFormItemsFragment(
        val formId: String,
        val parentId: String,
        val title: String
    ) : NavDirections {
        /**
         * Identifies the graph action from the main fragment to the items fragment.
         */
        override val actionId: Int =
            R.id.action_customSingleFormMainFragment_to_customSingleFormItemsFragment

        override val arguments: Bundle
            get() {
                // The getter creates a fresh Bundle on every access. The string keys must match
                // what the items fragment reads.
                val result = Bundle()
                result.putString("formId", this.formId)
                result.putString("parentId", this.parentId)
                result.putString("title", this.title)
                return result
            }
    }
}
