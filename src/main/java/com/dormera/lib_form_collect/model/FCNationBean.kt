/*
 * Holds a label and a value, and toString returns the label for display.
 */
package com.dormera.lib_form_collect.model

//民族实体
class FCNationBean {
    var label: String = "";var value: String = ""
    override fun toString(): String {
        return label
    }
}
