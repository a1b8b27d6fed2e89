/*
 * Groups six required, mutable string parameters for requesting followup calendar data.
 */
package com.dormera.lib_dossier.followup.model.request

data class GetFollowupCalendarRequestData(
    var account: String,
    var uuCode: String,
    var projectID: String,
    var systemID: String,
    var scheduled_Time: String,
    var Attending_Unit: String
)
