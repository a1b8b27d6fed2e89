/*
 * String constants, named as prefixes, that tag form identifiers with a rule kind or a display
 * kind. The rule kinds are multi-select value, timer, unassessable score, multi-select cumulative
 * sum and horizontal sum. The display kinds are multi-select, image, hidden and plain radio, plus
 * an item marker for sub-items. All are const vals, so they are inlined where used.
 */
package com.dormera.lib_scoring_tool.core.form.constant

object FormIdentifierConstant {


    /** 值规则多选 */
    const val FORM_IDENTIFIER_PREFIX_RULE_MULTI_IDENTIFIER = "ssrule_multi_identifier"

    /** 时间规则 */
    const val FORM_IDENTIFIER_PREFIX_RULE_TIMER = "sstimer"

    /** 累计规则 12. 无法评估（UN）*/
    const val FORM_IDENTIFIER_PREFIX_UN_SCORE = "ssunscore"

    /** 累计规则 12. 多选累加（MULTI_CUMSUM）*/
    const val FORM_IDENTIFIER_PREFIX_RULE_MULTI_CUMSUM = "ssrule_multi_cumsum"

    /** 累计规则 13. 水平累加（HORIZONTAL_CUMSUM）全不选就是0，选了就不能选择其他*/
    const val FORM_IDENTIFIER_PREFIX_RULE_CUMSUM = "sscumsum"


    /** 多选 */
    const val FORM_IDENTIFIER_PREFIX_MULTI = "ssmulti"

    /** 图片 */
    const val FORM_IDENTIFIER_PREFIX_IMG = "ssimg"

    /** 隐藏 */
    const val FORM_IDENTIFIER_PREFIX_HIDE = "sshide"

    /** 普通选择 */
    const val FORM_IDENTIFIER_PREFIX_NORMAL_RADIO = "ssnormalradio"

    /** 分具体有几个小项，一个小项对应一个东西 */
    const val FORM_IDENTIFIER_PREFIX_ITEM = "item"


}
