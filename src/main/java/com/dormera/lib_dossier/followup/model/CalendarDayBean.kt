/*
 * Describes one calendar day cell with its date parts, display flags and task count, all mutable
 * except year.
 */
package com.dormera.lib_dossier.followup.model

data class CalendarDayBean(
    var timeInMillis: Long,
    val year: Int,
    var month: Int,
    var dayOfMonth: Int,
    var dayOfWeek: Int = 0,
    var isSelectedMonth: Boolean = false,
    var isToday: Boolean = false,
    var isSelected: Boolean = false,
    var taskCount: Int = 0
)
