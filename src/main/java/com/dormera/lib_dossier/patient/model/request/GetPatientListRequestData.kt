package com.dormera.lib_dossier.patient.model.request

/**
 * size and number are required Ints with no defaults; only paras, order and Attending_Unit may be
 * null.
 */
data class GetPatientListRequestData (
                                    var account:String,
                                    var uuCode:String,
                                    var projectID:String,
                                    var size:Int,
                                    var number:Int,
                                    var paras:String?,
                                    var order:String?,
                                    var Attending_Unit:String?
)
