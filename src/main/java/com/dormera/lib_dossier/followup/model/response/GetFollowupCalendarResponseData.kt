/*
 * Outer wrapper of the follow-up calendar response, holding the nested data object.
 */
package com.dormera.lib_dossier.followup.model.response

/**
 * @Description: 随访日历 返回数据
 */
class GetFollowupCalendarResponseData {
    var data: GetFollowupCalendarResponseInnerData? = null
}
