/*
 * Holds one answer sheet as a Serializable bean: its scoring data package, custom extension
 * fields, case id and answering time, each nullable and unset.
 */
package com.dormera.lib_scoring_tool.model.response

import com.dormera.lib_scoring_tool.model.request.STData

import java.io.Serializable

class ScoreResponseData : Serializable {
    /**
     * 评分数据包
     */
    var stData: STData? = null

    /**
     * 自定义扩展字段
     */
    var formData: Map<String, String>? = null

    /**
     * 答卷案件id
     */
    var caseId: String? = null

    /**
     * 答卷时间
     */
    var STTime: String? = null
}
