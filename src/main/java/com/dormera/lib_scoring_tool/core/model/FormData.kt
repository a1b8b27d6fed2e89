/*
 * Mutable bean for one form: its identity, display data, flags, root item tree and the optional
 * rule settings that isHaveRule checks.
 */
package com.dormera.lib_scoring_tool.core.model

import com.dormera.lib_scoring_tool.model.FormItemBean

class FormData {
    var formId: Int = 0//当页当前表单id
    var formOrder: Int = 0 //顺序
    var stFormSmallIconUrl: String? = null
    var systemId: String? = null
    var createDate: Long = 0
    var modifyDate: Long = 0
    var formName : String? = null
    var formDesc : String? = null
    var isWarning : Boolean = false
    var repeatable: Boolean = false
    var enabled: Boolean = false
    var formSource: Int = 0
    var rootFormItemBean: FormItemBean? = null
    var ruleType: String? = null  // 规则类型
    var logicalConjunction: String? = null   // 逻辑连接符
    /**
     * Rules apply only when this list is non-empty and both ruleType and logicalConjunction are
     * set.
     */
    var ruleList: List<FormRuleModel>? = null  //规则列表
    var isWarningStr : String = ""
    var isRequestData: Boolean = false//是否请求数据中
}
