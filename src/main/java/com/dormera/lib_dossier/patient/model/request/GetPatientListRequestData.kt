package com.dormera.lib_dossier.patient.model.request

import com.google.gson.annotations.SerializedName

/**
 * pageSize and pageNumber are required Ints with no defaults; only paras, orderby and departmentCode
 * may be null.
 */
data class GetPatientListRequestData (
                                    var account:String,
                                    var uuCode:String,
                                    @SerializedName("projectID") var projectId:String,
                                    @SerializedName("size") var pageSize:Int,
                                    @SerializedName("number") var pageNumber:Int,
                                    var paras:String?,
                                    @SerializedName("order") var orderby:String?,
                                    @SerializedName("Attending_Unit") var departmentCode:String?
)
