package com.dormera.lib_scoring_tool.core.model

/**
 * 字段,字段值
 * */

class Range {

    /**
     *最小日期
     */
    var minDate:String? = null

    /**
     *最大日期
     */
    var maxDate:String? = null

    /**
     *最小包含
     */
    var minValueIncluded:Boolean = false

    /**
     *最大包含
     */
    var maxValueIncluded:Boolean = false

    /**
     *最小
     */
    var minValue:String? = null

    /**
     *最大
     */
    var maxValue:String? = null

    /**
     *赋值
     */
    var assumedValue:String? = null

}
