/*
 * One page of in-hospital patient rows plus the total count string.
 */
package com.dormera.lib_dossier.szcloud_import.model

class GetSZCouldPatientListData() {
    var list: List<SZCouldPatientListInnerData>? = null// 住院患者接口返回数据列表
    var count: String? = null
        private set // 住院患者接口返回数据列表总条数
}
