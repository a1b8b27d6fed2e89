/*
 * Contract for filters that prune and re-parent lists of form design items.
 */
package com.dormera.lib_form_collect.core.filter

import com.dormera.lib_scoring_tool.core.model.FormDesignData

interface FormItemFilter {
    fun filter(list: List<FormDesignData>):List<FormDesignData>

    fun filterFormParientId(list: List<FormDesignData>):  List<FormDesignData>

    fun isItemIgnore(data: FormDesignData):Boolean
}
