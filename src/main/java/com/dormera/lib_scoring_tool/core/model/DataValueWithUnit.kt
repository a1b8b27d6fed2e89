/*
 * Holds a magnitude string with its unit, printing them as "magnitude units" and matching two
 * values as equal when their units agree and both lack a magnitude.
 */
package com.dormera.lib_scoring_tool.core.model

import android.text.TextUtils

/**
 * 带单位的值
 */
class DataValueWithUnit {
    var magnitude: String? = null
    var units: String? = null

    override fun toString(): String {
        // A null or empty magnitude prints as "" even if units is set; magnitude "5" with units
        // "mg" prints "5 mg".
        if (TextUtils.isEmpty(magnitude)) {
            return ""
        }
        return "${magnitude ?: ""} ${units ?: ""}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return TextUtils.isEmpty(magnitude)
        if (javaClass != other.javaClass) return false

        other as DataValueWithUnit

        // Null and empty magnitudes count as the same missing value here.
        if (TextUtils.isEmpty(magnitude) && TextUtils.isEmpty(other.magnitude)) {
        } else if (magnitude != other.magnitude) {
            return false
        }
        if (units != other.units) return false
        return true
    }

    override fun hashCode(): Int {
        var result = magnitude?.hashCode() ?: 0
        result = 31 * result + (units?.hashCode() ?: 0)
        return result
    }

    fun copy(): DataValueWithUnit {
        var unit = DataValueWithUnit()
        unit.magnitude = this.magnitude
        unit.units = this.units
        return unit
    }
}
