/*
 * Plain holder of three nullable string fields, each null until assigned.
 */
package com.dormera.lib_dossier.entity.model.response

class UpErrInfo {
    var FELData: String? = null
    var FELErrCode: String? = null
    var Age_Units: String? = null
}
