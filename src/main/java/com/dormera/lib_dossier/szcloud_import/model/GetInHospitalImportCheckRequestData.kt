package com.dormera.lib_dossier.szcloud_import.model

//{
//     "account": "admin",
//     "uuCode": "101974#199",
//     "episode_ID": "12345678",
//     "admissionDate": "2021-03-17 15:54:42:000",
//     "projectID": "P002",
//     "systemID": "1"
// }

data class GetInHospitalImportCheckRequestData(
    var account: String,
    var uuCode: String, // 101974#199
    var episode_ID: String, // 12345678
    var admissionDate: String, // 2021-03-17 15:54:42:000
    var projectID: String,  // P002
    var systemID: String,  // 1
)
