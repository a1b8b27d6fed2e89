/*
 * Binds each CalendarDayBean to a day cell, showing the day number and showing the sign icon only
 * when taskCount is above zero. Text colour and background come from the day's flags.
 */
package com.dormera.lib_dossier.widget.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.followup.model.CalendarDayBean

class DossierCalendarRVAdapter : BaseQuickAdapter<CalendarDayBean, BaseViewHolder>(R.layout.do_item_calendar) {

    override fun convert(holder: BaseViewHolder, item: CalendarDayBean) {
        val tvValue = holder.getView<TextView>(R.id.tv_value)

        tvValue.text = "${item.dayOfMonth}"
        holder.setVisible(R.id.iv_sign, item.taskCount > 0)

        // Recycled cells may still carry the selected background, so it is cleared before the
        // flags are checked.
        tvValue.setBackgroundResource(0)
        if (item.isSelectedMonth) {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_text_black))
        } else {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_color_b4))
        }
        // Later checks overwrite the colour, so selected beats today and today beats the month
        // colour. A selected today ends up white on the primary background.
        if (item.isToday) {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_color_primary))
        }
        if (item.isSelected) {
            tvValue.setTextColor(ContextCompat.getColor(context, R.color.do_color_white))
            tvValue.setBackgroundResource(R.drawable.do_bg_primary_13)
        }
    }
}
