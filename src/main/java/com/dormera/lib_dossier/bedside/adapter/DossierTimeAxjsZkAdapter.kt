/*
 * Binds each DossierZkdTimeAxjsBean to a do_adapter_item_zksj row, showing keys, values and info
 * as text and marking an out-of-range value with an error icon and red value text.
 */
package com.dormera.lib_dossier.bedside.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.response.DossierZkdTimeAxjsBean

class DossierTimeAxjsZkAdapter : BaseQuickAdapter<DossierZkdTimeAxjsBean, BaseViewHolder>(R.layout.do_adapter_item_zksj) {
    override fun convert(holder: BaseViewHolder, item: DossierZkdTimeAxjsBean) {
        holder.setText(R.id.zksj_name, item.keys.toString())
            .setText(R.id.zksj_values, item.values.toString())
            .setText(R.id.zksj_info, item.info.toString())

        // Empty and 不详 values skip the range check; any other value must be integer text with
        // non-null bounds, or toInt or !! throws.
        if (item.values.toString().isNotEmpty() && !item.values.toString().equals("不详")) {
            // Bounds are inclusive: with min 60 and max 100, a value of 100 passes while 101 sets
            // errorMsg to 正常取值范围60-100.
            if (item.values.toString().toInt() > item.maxValues!!.toInt() || item.values.toString().toInt() < item.minValues!!.toInt()) {
                item.errorMsg = "正常取值范围${item.minValues}-${item.maxValues}"
            }
        }

        // Both branches set the icon and colour because recycled holders keep the previous row's
        // styling.
        if (!item.errorMsg.isNullOrEmpty()) {
            holder.getView<ImageView>(R.id.iv_error).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.zksj_values).setTextColor(ContextCompat.getColor(context, R.color.do_color_DA4A43))
        } else {
            holder.getView<ImageView>(R.id.iv_error).visibility = View.GONE
            holder.getView<TextView>(R.id.zksj_values).setTextColor(ContextCompat.getColor(context, R.color.do_color_30))
        }
    }
}
