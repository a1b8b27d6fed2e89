/*
 * Shows each DossierLabelBean as a do_item_dossier_horizontal_label item with its label in
 * tv_value. The code held in value is never displayed.
 */
package com.dormera.lib_dossier.widget.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierLabelBean

/**
 * 横向标签
 */
class DossierHorizontalLabelRVAdapter :
    BaseQuickAdapter<DossierLabelBean, BaseViewHolder>(R.layout.do_item_dossier_horizontal_label) {

    override fun convert(holder: BaseViewHolder, item: DossierLabelBean) {
        holder.setText(R.id.tv_value, item.label)
    }
}
