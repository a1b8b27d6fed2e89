/*
 * Pairs a code with its text; DossierHorizontalLabelRVAdapter displays only the label.
 */
package com.dormera.lib_dossier.model

data class DossierLabelBean(
    var value: String, // 代码
    var label: String, // 显示的文本
)
