/*
 * List adapter that inflates do_item_read_card for each ReadCardBean and shows the bean's imgRes
 * drawable in the row's iv_read_card ImageView. Only imgRes reaches the view; the bean's code is
 * not read here.
 */
package com.dormera.lib_dossier.ocr.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.ocr.model.ReadCardBean

class ReadCardAdapter(data: MutableList<ReadCardBean>?) :
    BaseQuickAdapter<ReadCardBean, BaseViewHolder>(R.layout.do_item_read_card, data) {

    override fun convert(helper: BaseViewHolder, item: ReadCardBean) {
        helper.getView<ImageView>(R.id.iv_read_card).setImageResource(item.imgRes)
    }

}
