/*
 * Lists examine error messages, one string per row: BaseQuickAdapter inflates
 * do_item_examine_error for each item, and convert writes the message into tv_error_msg.
 */
package com.dormera.lib_dossier.bedside.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R

/**
 * 审核错误信息列表
 */
class DossierExamineErrorListAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.do_item_examine_error) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_error_msg, item)
    }
}
