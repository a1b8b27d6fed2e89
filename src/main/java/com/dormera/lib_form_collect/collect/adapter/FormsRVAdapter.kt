package com.dormera.lib_form_collect.collect.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.constant.CollectFormNameConstant
import com.dormera.lib_scoring_tool.core.model.FormData

class FormsRVAdapter(data: MutableList<FormData>? = null): BaseQuickAdapter<FormData, BaseViewHolder>(R.layout.fc_item_forms, data) {

    init {
        // Registered before any holder is created: the child-click listeners are attached when a
        // holder is created, so an id added later misses the holders made before it.
        addChildClickViewIds(R.id.iv_icon_jg)
    }

    override fun convert(holder: BaseViewHolder, item: FormData) {
        holder.setText(R.id.tv_form_name, item.formName)
        setIcon(holder, item)
        setStatus(holder, item)
        setVisibility(holder, item)
    }

    private fun setVisibility(holder: BaseViewHolder, item: FormData) {
        val view = holder.getView<ImageView>(R.id.iv_icon_jg)
        // Only true shows the icon. False and null both hide it.
        when (item.isWarning) {
            true -> {
                view.visibility = View.VISIBLE
            }
            else -> {
                view.visibility = View.GONE
            }
        }
    }

    private fun setStatus(holder: BaseViewHolder, item: FormData) {
        val view = holder.getView<TextView>(R.id.tv_status)
        view.text = item.rootFormItemBean?.dataLabel
        // The colour follows the label text. The in-progress and completed labels get their own
        // colours, and any other or null label uses the incomplete colour.
        when (item.rootFormItemBean?.dataLabel) {
            "填写中" -> { view.setTextColor(ContextCompat.getColor(context, R.color.fc_color_part_complete)) }
            "已完成" -> { view.setTextColor(ContextCompat.getColor(context, R.color.fc_color_all_complete)) }
            else -> { view.setTextColor(ContextCompat.getColor(context, R.color.fc_color_un_complete)) }
        }

        val viewIcon = holder.getView<ImageView>(R.id.iv_icon)
        // This runs after setIcon; the fixed icon it set is the placeholder, so it stays when the
        // url is missing or fails, and a loaded icon replaces it.
        Glide.with(context).load(item.stFormSmallIconUrl).placeholder(viewIcon.drawable).into(viewIcon)
    }

    private fun setIcon(holder: BaseViewHolder, item: FormData) {
        val view = holder.getView<ImageView>(R.id.iv_icon)
        when (item.formName) {
            CollectFormNameConstant.FORM_NAME_BASE_INFO -> {
                view.setImageResource(R.mipmap.fc_form_icon_base_info)
            }
            else -> {
                // Resource 0 clears the icon left by a recycled holder.
                view.setImageResource(0)
            }
        }
    }

}
