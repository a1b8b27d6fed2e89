/*
 * Orders FormData by ascending formOrder; compareValues places a null order before any non-null
 * one.
 */
package com.dormera.lib_form_collect.core.manager

import com.dormera.lib_scoring_tool.core.model.FormData

import kotlin.comparisons.compareValues

class FormOrderComparator : Comparator<FormData> {
    override fun compare(first: FormData, second: FormData): Int {
        return compareValues(first.formOrder, second.formOrder)
    }

}
