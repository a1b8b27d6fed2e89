/*
 * Binds each DossierCalendarHeaderBean's label into tv_value of a do_item_calendar_header row.
 * BaseQuickAdapter handles inflation, recycling and the list data.
 */
package com.dormera.lib_dossier.widget.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierCalendarHeaderBean

/**
 * 日历的星期标题
 */
class DossierCalendarHeaderRVAdapter :
    BaseQuickAdapter<DossierCalendarHeaderBean, BaseViewHolder>(R.layout.do_item_calendar_header) {

    override fun convert(holder: BaseViewHolder, item: DossierCalendarHeaderBean) {
        holder.setText(R.id.tv_value, item.label)
    }
}
