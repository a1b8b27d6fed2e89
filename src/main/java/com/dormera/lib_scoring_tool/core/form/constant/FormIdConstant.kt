/*
 * Fixed numeric IDs for individual scoring forms, declared as plain vals, not compile-time
 * constants.
 */
package com.dormera.lib_scoring_tool.core.form.constant

object FormIdConstant {

    val FORM_ID_FAST_ED: Int = 7760

    /** NIHS卒中量表*/
    val FORM_ID_NIHSS: Int = 7732

    /** 实用构音障碍评分 */
    val FORM_ID_NDS: Int = 7719

    /** 蒙特利尔 */
    val FORM_ID_MOCA: Int = 7901


}
