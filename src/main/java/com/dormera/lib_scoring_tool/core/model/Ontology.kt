package com.dormera.lib_scoring_tool.core.model

/**
 * 字段,字段值
 * */

class Ontology {

    /**
     *name
     */
    var name:String? = null

    /**
     *中文名
     */
    var nameZh:String? = null

    /**
     *描述
     */
    var desc:String? = null
}
