/*
 * Holds upload totals, with success and fail counts starting at zero, plus per-file results.
 */
package com.dormera.lib_form_collect.model

class FCResultWithCodeBean {
    var sum = 0//本次上传文件总数,
    var successCount = 0//上传成功数量,
    var failCount = 0//上传失败数量,
    var results : List<FCFileUploadResultBean>? = null
}
