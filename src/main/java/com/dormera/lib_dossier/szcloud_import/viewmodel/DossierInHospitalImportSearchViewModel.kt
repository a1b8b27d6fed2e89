package com.dormera.lib_dossier.szcloud_import.viewmodel

/**
 * @desc 批量导入项目内查询人员 ViewModel
 */
class DossierInHospitalImportSearchViewModel(systemId: String, hospitalType: String) : DossierInHospitalPatientListViewModel(systemId, hospitalType) {
}
