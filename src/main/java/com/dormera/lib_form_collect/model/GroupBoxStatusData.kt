/*
 * Carries a status code and name pair, defaulting to un-complete.
 */
package com.dormera.lib_form_collect.model

data class GroupBoxStatusData(
    var statusCode: Int = GROUP_BOX_STATUS_CODE_UN_COMPLETE,
    var statusName: String = GROUP_BOX_STATUS_NAME_UN_COMPLETE
)
