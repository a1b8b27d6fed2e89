/*
 * Extension helpers that blank a range filter's four fields, return its min then max value as a
 * list, and test it for emptiness.
 */
package com.dormera.lib_dossier.model

import android.text.TextUtils

fun DossierFilterRangeBean.clearData() {
    minLabel = ""
    minValue = ""
    maxValue = ""
    maxLabel = ""
}

fun DossierFilterRangeBean.parasData(): MutableList<String> {
    val mutableList = mutableListOf<String>()
    mutableList.add(this.minValue)
    mutableList.add(this.maxValue)
    return mutableList
}

fun DossierFilterRangeBean.isEmpty(): Boolean {
    // A single filled bound is enough for the range to count as non-empty.
    return TextUtils.isEmpty(minValue) && TextUtils.isEmpty(maxValue)
}
