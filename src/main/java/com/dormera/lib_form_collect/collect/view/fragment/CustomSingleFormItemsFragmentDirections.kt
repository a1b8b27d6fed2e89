/*
 * Builds the navigation directions that take the items fragment to another instance of itself,
 * carrying a form id, a parent id and a title. Callers go through the companion factory, which
 * returns the private action class typed as NavDirections.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_form_collect.R

class CustomSingleFormItemsFragmentDirections private constructor() {
    companion object {
        fun actionCustomSingleFormItemsFragmentToCustomSingleFormItemsFragment(
            formId: String,
            parentId: String,
            title: String
        ): NavDirections = ActionCustomSingleFormItemsFragmentToCustomSingleFormItemsFragment(
            formId,
            parentId,
            title
        )
    }

    private data class ActionCustomSingleFormItemsFragmentToCustomSingleFormItemsFragment(
        val formId: String,
        val parentId: String,
        val title: String
    ) : NavDirections {
        /**
         * The resource name of this action id pairs the items fragment with itself as both source
         * and target.
         */
        override val actionId: Int =
            R.id.action_customSingleFormItemsFragment_to_customSingleFormItemsFragment

        override val arguments: Bundle
            get() {
                // Each read of arguments builds a new Bundle. The keys must match the argument
                // names the destination reads, or it gets no value for them.
                val result = Bundle()
                result.putString("formId", this.formId)
                result.putString("parentId", this.parentId)
                result.putString("title", this.title)
                return result
            }
    }
}
