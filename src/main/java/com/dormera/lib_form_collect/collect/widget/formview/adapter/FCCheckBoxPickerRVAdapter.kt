/*
 * Binds each check-box option row in a list: the option's label goes into the text view, and the
 * state icon is picked from the item's checkState. Only a checkState of 1 shows the checked image,
 * so 0, 2 or any other value all show unchecked.
 */
package com.dormera.lib_form_collect.collect.widget.formview.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.model.FCCheckBoxItemBean

class FCCheckBoxPickerRVAdapter(data: MutableList<FCCheckBoxItemBean>? = null) :
        BaseQuickAdapter<FCCheckBoxItemBean, BaseViewHolder>(R.layout.fc_item_check_box, data) {

    override fun convert(holder: BaseViewHolder, item: FCCheckBoxItemBean) {
        holder.setText(R.id.tv_label, item.option.label)

        val ivCheck = holder.getView<ImageView>(R.id.iv_check_state)
        // 1 = checked
        if (item.checkState == 1) {
            ivCheck.setImageResource(R.mipmap.fc_checked)
        } else {
            ivCheck.setImageResource(R.mipmap.fc_uncheck)
        }
    }
}
