/*
 * Mutable attribute holder for one form design element, with its default value, range, options,
 * units, validation and dynamic option settings.
 */
package com.dormera.lib_scoring_tool.core.model

/*
    内容属性
*/
class FormDesignAttr {

    var defaultValue: Any? = null
    var range: Range? = null
    var suffix: String? = null
    var options: MutableList<Options>? = null
    var size: Int = 0
    var required: Boolean = false
    var accuracy: String? = null
        //时间精确
    var timeAccuracy: List<String>? = null
    var checkedAccuracy: String? = null
    var checkedNumberAccuracy: String? = null
    var allowDynamicAdd: Boolean = false
    // 允许动态添加选项
    var isOpenDynamicAddOption = false

    // 允许删除选项
    var isOpenDynamicRemoveOption = false
    var validator: Validator? = null
    var ontology: Ontology? = null
    var dataSetName: String? = null
    var units: List<FormUnit>? = null
    var checkedUnit: FormUnit? = null
    /**
     * dynamicAddMax and timeUpperLimit are held as strings, so callers must parse them before
     * comparing.
     */
    var dynamicAddMax : String? = null
    var timeUpperLimit : String? = null
}
