/*
 * Builds navigation requests that lead from the form list screen to the form items screen. Each
 * companion function wraps its seven strings in a private NavDirections class and returns only the
 * interface, ready to pass to a NavController. The two variants carry identical arguments and
 * differ only in the action id they report.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dormera.lib_form_collect.R

/**
 * The private constructor means the class is never created, and the companion functions are the
 * only entry points.
 */
class FormListFragmentDirections private constructor() {
    companion object {
        fun actionFormListFragmentToFormItemsFragment(
            formId: String, parentId: String, title: String, userJson: String, caseUid: String, systemID: String,
            projectId: String
        ): NavDirections {
            return ActionFormListFragmentToFormItemsFragment(
                formId,
                parentId,
                title,
                userJson,
                caseUid,
                systemID,
                projectId
            )
        }

        /**
         * This function takes the same arguments as the one above, so the choice between them only
         * decides which graph action id runs.
         */
        fun actionPopUpToFormListFragmentToFormItemsFragment(
            formId: String, parentId: String, title: String, userJson: String, caseUid: String, systemID: String,
            projectId: String
        ): NavDirections {
            return ActionPopUpToFormListFragmentToFormItemsFragment(
                formId,
                parentId,
                title,
                userJson,
                caseUid,
                systemID,
                projectId
            )
        }
    }

    /**
     * As a data class, two instances holding the same seven values compare equal.
     */
    private data class ActionFormListFragmentToFormItemsFragment(
        val formId: String, val parentId: String, val title: String, val userJson: String, val caseUid: String, val systemID: String,
        val projectId: String
    ) : NavDirections {
        override val actionId = R.id.action_formListFragment_to_formItemsFragment

        /**
         * The getter builds a fresh Bundle on every read. Each key must match the argument name
         * the destination reads, or that value arrives missing.
         */
        override val arguments get() = Bundle().apply {
            // The labelled this reads the field from the action object, not through the Bundle
            // receiver of apply.
            putString("formId", this@ActionFormListFragmentToFormItemsFragment.formId)
            putString("parentId", this@ActionFormListFragmentToFormItemsFragment.parentId)
            putString("title", this@ActionFormListFragmentToFormItemsFragment.title)
            putString("userJson", this@ActionFormListFragmentToFormItemsFragment.userJson)
            putString("caseUid", this@ActionFormListFragmentToFormItemsFragment.caseUid)
            putString("systemID", this@ActionFormListFragmentToFormItemsFragment.systemID)
            putString("projectId", this@ActionFormListFragmentToFormItemsFragment.projectId)
        }
    }

    private data class ActionPopUpToFormListFragmentToFormItemsFragment(
        val formId: String, val parentId: String, val title: String, val userJson: String, val caseUid: String, val systemID: String,
        val projectId: String
    ) : NavDirections {
        override val actionId = R.id.action_popUpTo_formListFragment_to_formItemsFragment

        /**
         * This mirrors the bundle above key for key, so a new argument must be added to both
         * classes and both factory functions.
         */
        override val arguments get() = Bundle().apply {
            putString("formId", this@ActionPopUpToFormListFragmentToFormItemsFragment.formId)
            putString("parentId", this@ActionPopUpToFormListFragmentToFormItemsFragment.parentId)
            putString("title", this@ActionPopUpToFormListFragmentToFormItemsFragment.title)
            putString("userJson", this@ActionPopUpToFormListFragmentToFormItemsFragment.userJson)
            putString("caseUid", this@ActionPopUpToFormListFragmentToFormItemsFragment.caseUid)
            putString("systemID", this@ActionPopUpToFormListFragmentToFormItemsFragment.systemID)
            putString("projectId", this@ActionPopUpToFormListFragmentToFormItemsFragment.projectId)
        }
    }
}
