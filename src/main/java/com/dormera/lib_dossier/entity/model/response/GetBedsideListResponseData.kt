package com.dormera.lib_dossier.entity.model.response

/**
 * @desc 床边端信息列表查询接口的响应数据
 */
data class GetBedsideListResponseData(
    var data: BedsideListInnerData? = null,
)
