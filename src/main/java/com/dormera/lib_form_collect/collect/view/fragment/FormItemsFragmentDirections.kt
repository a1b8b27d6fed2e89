/*
 * Builds the navigation action that opens the form-items screen from itself with seven string
 * arguments. The companion factory wraps them in a private NavDirections whose actionId names the
 * action and whose arguments getter packs them under the keys FormItemsFragmentArgs.fromBundle
 * expects, so key names must match across both files.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_form_collect.R

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class FormItemsFragmentDirections private constructor() {
    companion object {
        fun actionFormItemsFragmentToFormItemsFragment(
            formId: String,
            parentId: String,
            title: String,
            userJson: String,
            caseUid: String,
            systemID: String,
            projectId: String
        ): NavDirections = ActionFormItemsFragmentToFormItemsFragment(formId, parentId, title, userJson,
				caseUid,
				systemID,
				projectId)
    }

    private data class ActionFormItemsFragmentToFormItemsFragment(
        val formId: String,
        val parentId: String,
        val title: String,
        val userJson: String,
        val caseUid: String,
        val systemID: String,
        val projectId: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_formItemsFragment_to_formItemsFragment

        /**
         * This getter builds a fresh Bundle on every access rather than caching one.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("formId", this.formId)
            result.putString("parentId", this.parentId)
            result.putString("title", this.title)
            result.putString("userJson", this.userJson)
            result.putString("caseUid", this.caseUid)
            result.putString("systemID", this.systemID)
            result.putString("projectId", this.projectId)
            return result
        }
    }
}
