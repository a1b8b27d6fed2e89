/*
 * Holds the type strings that name each kind of form item, plus the description rule shared by
 * form views. parseDesc turns null, empty or star-prefixed text into an empty string and returns
 * any other text unchanged. setDesc applies that rule and collapses the TextView when the result
 * is empty.
 */
@file:JvmName("FormViewKt")

package com.dormera.lib_scoring_tool.widget.formview

import android.text.TextUtils
import android.view.View
import android.widget.TextView

const val FORM_VIEW_TYPE_CASCADE_SELECT = "cascade-select"
const val FORM_VIEW_TYPE_INPUT_TEXT = "input-text"
const val FORM_VIEW_TYPE_DATE_TIME_PICKER = "date-time-picker"
const val FORM_VIEW_TYPE_COUNTABLE = "countable"
const val FORM_VIEW_TYPE_SELECT = "select"
const val FORM_VIEW_TYPE_CHECK_BOX = "checkbox"
const val FORM_VIEW_TYPE_RADIO = "radio"
const val FORM_VIEW_TYPE_INPUT_TEXTAREA = "input-textarea"
const val FORM_VIEW_TYPE_LABEL = "label"
const val FORM_VIEW_TYPE_INPUT_NUMBER = "input-number"
const val FORM_VIEW_TYPE_INPUT_NUMBER_UNIT = "input-number-unit"
const val FORM_VIEW_TYPE_DV_MULTIMEDIA = "dv-multimedia"
const val FORM_VIEW_TYPE_DATE_INTERVAL = "date-interval"
const val FORM_VIEW_TYPE_GROUP_BOX = "group-box"
const val FORM_VIEW_TYPE_DIVIDER = "divider"

const val NODE_TYPE_SCORE = "DV_ORDINAL"
const val FORM_VIEW_CUSTOM_TYPE_DYNAMIC_OPTION = "custom_dynamic_option"

fun parseDesc(value: String?): String {

    // Examples: null gives "", "*note" gives "", and "Pick one" gives "Pick one".
    // TextUtils.isEmpty also covers null, so value is non-null after this check.
    if (TextUtils.isEmpty(value) || value?.startsWith("*") == true) {
        return ""
    }

    return value!!
}

fun TextView.setDesc(desc: String?) {
    this.text = parseDesc(desc)
    // GONE rather than INVISIBLE, so an empty description takes no layout space.
    visibility =
        if (TextUtils.isEmpty(this.text.toString())) View.GONE else View.VISIBLE
}
