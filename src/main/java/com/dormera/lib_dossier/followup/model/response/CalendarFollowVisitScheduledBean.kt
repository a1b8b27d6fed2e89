package com.dormera.lib_dossier.followup.model.response

import com.google.gson.annotations.SerializedName

/**
 * @Description: 该用户在绑定医生的每个随访计划中的日程信息
 */
class CalendarFollowVisitScheduledBean {
    //随访开始时间
    @SerializedName("Validity_Start_DateTime")
    var validity_Start_DateTime: String? = null

    //当天随访数量
    @SerializedName("Count")
    var count: String? = null
}
