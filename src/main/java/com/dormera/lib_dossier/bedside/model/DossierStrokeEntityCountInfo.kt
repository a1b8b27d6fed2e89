/*
 * Holds counts for each follow-up work category as mutable constructor properties, all defaulting
 * to 0. strokeEntityCount reduces them to a 0 or 1 flag telling whether any category has work.
 */
package com.dormera.lib_dossier.bedside.model

class DossierStrokeEntityCountInfo(
    /**
     * 到期内需随访
     */
    var count0: Int = 0,
    /**
     * 已完成
     */
    var count2: Int = 0,
    /**
     * 整个随访工作执行情况
     */
    var countAll: Int = 0,
    /**
     * 未开始
     */
    var countUnStart: Int = 0,
    /**
     * 已超时
     */
    var count3: Int = 0,
    /**
     * 待通知
     */
    var count4: Int = 0,
    /**
     * 提交随访审核通过
     */
    var countPassed: Int = 0,
    /**
     * 提交随访审核未通过
     */
    var countNoPass: Int = 0) {
    /**
     * 任一计数大于0 返回1，全为0 返回0
     */
    val strokeEntityCount: Int
        get() {
            // The else-if chain stops at the first count above zero. For example, count0 = 0 and
            // count3 = 5 gives 1. Negative counts never set the flag, so all counts at -1 give 0.
            var flag_count = 0
            if (count0 > 0)
                flag_count = 1
            else if (count2 > 0)
                flag_count = 1
            else if (count3 > 0)
                flag_count = 1
            else if (count4 > 0)
                flag_count = 1
            else if (countAll > 0)
                flag_count = 1
            else if (countUnStart > 0)
                flag_count = 1
            else if (countPassed > 0)
                flag_count = 1
            else if (countNoPass > 0)
                flag_count = 1

            return flag_count
        }
}
