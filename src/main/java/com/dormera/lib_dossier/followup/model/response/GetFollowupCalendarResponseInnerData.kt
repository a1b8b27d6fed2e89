/*
 * Nested data object whose list holds the calendar entries, each with a start time and count.
 */
package com.dormera.lib_dossier.followup.model.response

/**
 * @Description: data里的成员
 */
class GetFollowupCalendarResponseInnerData {
    var list: MutableList<CalendarFollowVisitScheduledBean>? = null //每一天
}
