/*
 * Binds each HorizontalFilterBean to an option in the more-filter list and shows its value's
 * label. A selected option gets primary text on the selected background, and any other gets black
 * text on the normal one.
 */
package com.dormera.lib_dossier.widget.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.HorizontalFilterBean

class DossierMoreFilterCheckRVAdapter : BaseQuickAdapter<HorizontalFilterBean, BaseViewHolder>(R.layout.do_item_dossier_more_filter_check) {

    override fun convert(holder: BaseViewHolder, item: HorizontalFilterBean) {
        val tvValue = holder.getView<TextView>(R.id.tv_value)

        tvValue.text = item.value.label

        // Each bind sets both colour and background because holders are reused across items.
        if (item.isSelect) {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_color_primary))
            tvValue.setBackgroundResource(R.drawable.do_bg_more_filter_option_selected)
        } else {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
            tvValue.setBackgroundResource(R.drawable.do_bg_more_filter_option_normal)
        }
    }
}
