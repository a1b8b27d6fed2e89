/*
 * Holds a grouped form item's displayed completion status and derives statusCode and statusName
 * from input codes. Callers either set normalStatusCode, requiredStatusCode and isRequired and
 * then call refreshStatus, or set allStatusCode and call refreshAllStatus. Both methods write the
 * same two fields, so whichever runs last decides the result. Code and name are always assigned as
 * a matching pair.
 */
package com.dormera.lib_form_collect.model

data class GroupBoxItemStatus(
    var statusCode: Int = GROUP_BOX_STATUS_CODE_UN_COMPLETE,//当前表单分组选择项目对应表单组件分组状态
    var statusName: String = GROUP_BOX_STATUS_NAME_UN_COMPLETE,//当前表单分组选择项目对应表单组件分组状态名称
    var isRequired: Boolean = false,//当前表单分组选择项目是否是必填项
    var allStatusCode: Int = GROUP_BOX_STATUS_CODE_UN_COMPLETE,//全部状态
    var normalStatusCode: Int = GROUP_BOX_STATUS_CODE_UN_COMPLETE,//非必填状态
    var requiredStatusCode: Int = GROUP_BOX_STATUS_CODE_UN_COMPLETE,//必填状态
) {
    /**
     * When both codes are 1, the group counts as not started; otherwise isRequired picks which
     * code decides. For example, isRequired=true, normal=3 and required=1 gives part complete (2).
     */
    fun refreshStatus() {
        if (normalStatusCode == GROUP_BOX_STATUS_CODE_UN_COMPLETE && requiredStatusCode == GROUP_BOX_STATUS_CODE_UN_COMPLETE) {
            statusCode = GROUP_BOX_STATUS_CODE_UN_COMPLETE;
            statusName = GROUP_BOX_STATUS_NAME_UN_COMPLETE;
        } else {
            if (this.isRequired) {
                if (this.requiredStatusCode == GROUP_BOX_STATUS_CODE_ALL_COMPLETE) {
                    //必填项已完成
                    this.statusCode = GROUP_BOX_STATUS_CODE_ALL_COMPLETE;
                    this.statusName = GROUP_BOX_STATUS_NAME_ALL_COMPLETE;
                } else {
                    //必填项未完成
                    this.statusCode = GROUP_BOX_STATUS_CODE_PART_COMPLETE;
                    this.statusName = GROUP_BOX_STATUS_NAME_PART_COMPLETE;
                }
            } else {
                // Any non-required code other than un-complete, including part complete (2),
                // counts as fully complete. Reaching the else branch means normal=1 while required
                // is set, which gives part complete.
                if (this.normalStatusCode != GROUP_BOX_STATUS_CODE_UN_COMPLETE) {
                    this.statusCode = GROUP_BOX_STATUS_CODE_ALL_COMPLETE;
                    this.statusName = GROUP_BOX_STATUS_NAME_ALL_COMPLETE;
                } else {
                    //非必填项未填写
                    this.statusCode = GROUP_BOX_STATUS_CODE_PART_COMPLETE;
                    this.statusName = GROUP_BOX_STATUS_NAME_PART_COMPLETE;
                }
            }
        }
    }

    /**
     * Copies allStatusCode straight into the code and name pair; a value outside 1 to 3 leaves
     * statusCode and statusName unchanged.
     */
    fun refreshAllStatus() {
        if (this.allStatusCode == GROUP_BOX_STATUS_CODE_UN_COMPLETE) {
            this.statusCode = GROUP_BOX_STATUS_CODE_UN_COMPLETE;
            this.statusName = GROUP_BOX_STATUS_NAME_UN_COMPLETE;
        } else {
            if (this.allStatusCode == GROUP_BOX_STATUS_CODE_ALL_COMPLETE) {
                //全部完成
                this.statusCode = GROUP_BOX_STATUS_CODE_ALL_COMPLETE;
                this.statusName = GROUP_BOX_STATUS_NAME_ALL_COMPLETE;
            } else if (this.allStatusCode == GROUP_BOX_STATUS_CODE_PART_COMPLETE) {
                //开始填写
                this.statusCode = GROUP_BOX_STATUS_CODE_PART_COMPLETE;
                this.statusName = GROUP_BOX_STATUS_NAME_PART_COMPLETE;
            }
        }
    }
}
