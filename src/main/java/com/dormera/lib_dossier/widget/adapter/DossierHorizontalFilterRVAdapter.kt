/*
 * Binds each HorizontalFilterBean to a filter chip that shows its value's label and switches
 * between a selected and a normal look by isSelect.
 */
package com.dormera.lib_dossier.widget.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.HorizontalFilterBean

class DossierHorizontalFilterRVAdapter : BaseQuickAdapter<HorizontalFilterBean, BaseViewHolder>(R.layout.do_item_dossier_horizontal_filter) {

    override fun convert(holder: BaseViewHolder, item: HorizontalFilterBean) {
        val tvValue = holder.getView<TextView>(R.id.tv_value)

        tvValue.text = item.value.label

        // Both branches set the text colour and the background, so a reused chip never keeps the
        // other state's look.
        if (item.isSelect) {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_color_white))
            tvValue.setBackgroundResource(R.drawable.do_bg_horizontal_filter_selected)
        } else {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
            tvValue.setBackgroundResource(R.drawable.do_bg_horizontal_filter_normal)
        }
    }
}
