/*
 * Binds timeline entries. Each row shows an item's keys as the title and its values as the text. A
 * non-empty errorMsg switches the row to an error look, with the error icon, a red indicator
 * background and red text.
 */
package com.dormera.lib_dossier.bedside.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.response.DossierPatientTimeAxjsBean

/**
 * @description: 时间轴条目，有错误信息时以红色标出
 */
class DossierPatientTimeAxjsAdapter : BaseQuickAdapter<DossierPatientTimeAxjsBean, BaseViewHolder>(
    R.layout.do_item_patient_time_axjs
) {
    override fun convert(holder: BaseViewHolder, item: DossierPatientTimeAxjsBean) {
        // keys and values are shown through toString, so the text is whatever their types produce.
        holder.setText(R.id.time_axjs_title, item.keys.toString())
            .setText(R.id.time_axjs_values, item.values.toString())
        // Both branches set the icon visibility, the background and both text colors, because
        // holders are reused and an error row's red styling would otherwise carry over to a valid
        // row.
        if (!item.errorMsg.isNullOrEmpty()) {
            holder.getView<ImageView>(R.id.iv_error).visibility = View.VISIBLE
            holder.getView<View>(R.id.v2).setBackgroundResource(R.drawable.do_bg_view_red1)
            holder.getView<TextView>(R.id.time_axjs_values)
                .setTextColor(ContextCompat.getColor(context, R.color.do_color_DA4A43))
            holder.getView<TextView>(R.id.time_axjs_title)
                .setTextColor(ContextCompat.getColor(context, R.color.do_color_DA4A43))
        } else {
            holder.getView<ImageView>(R.id.iv_error).visibility = View.GONE
            holder.getView<View>(R.id.v2).setBackgroundResource(R.drawable.do_bg_view_green)
            holder.getView<TextView>(R.id.time_axjs_values)
                .setTextColor(ContextCompat.getColor(context, R.color.do_color_30))
            holder.getView<TextView>(R.id.time_axjs_title)
                .setTextColor(ContextCompat.getColor(context, R.color.do_color_30))
        }
    }

}
