/*
 * Gathers relative paths: the two form endpoints that ApiService annotations use, and a font file
 * download path.
 */
package com.dormera.lib_scoring_tool.network

object ApiConstant {

    /**
     * 字体文件下载路径
     */
    const val URL_FONT_SANS_REGULAR: String = "FileOut/SourceHanSansSC-Regular.otf"

    /**
     * 表单设计表数据获取
     */
    const val GET_FORM_DESIGN = "clever-app-design/form/getControlsList";

    /**
     * 评分表结构数据获取
     */
    const val GET_FORM_CONTROL = "SdcCore/Clever/GetFormControl";

}
