package com.dormera.lib_dossier.szcloud_import.model

// {
//     "uuCode": "101974#199",
//     "projectID": "P002",
//     "size": 10,
//     "number": 1,
//     "paras": "",
//     "order": "",
//     "systemID": "1",
//     "listType": "02"//02表示入院 03 表示已导入
// }
data class GetSZCloudInHospitalPatientListRequestData(
    var account: String,
    var uuCode: String, // 101974#199
    var projectID: String, // P002
    var systemID: String, // 1
    var size: Int = 10, // 10
    var number: Int = 1, // 1
    var paras: String = "", // ""
    var order: String = "", // ""
    var listType: String, // 02表示入院 03 表示已导入
)
