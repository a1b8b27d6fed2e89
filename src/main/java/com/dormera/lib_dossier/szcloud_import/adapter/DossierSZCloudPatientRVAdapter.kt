/*
 * Binds patient item beans to list rows that show name, age, a sex icon, the admission number and
 * time, a main-diagnosis badge and an import button, with load-more paging. convert sets both
 * branches of every condition on each bind, so a recycled row keeps no stale state. The owner must
 * call setChildClickViewIds to register the import button for child-click callbacks.
 */
package com.dormera.lib_dossier.szcloud_import.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.szcloud_import.model.DossierSZCloudPatientItemBean
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_form_collect.util.FCDateTimeUtil

class DossierSZCloudPatientRVAdapter :
    BaseQuickAdapter<DossierSZCloudPatientItemBean, BaseViewHolder>(com.dormera.lib_dossier.R.layout.do_item_szcloud_patient),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DossierSZCloudPatientItemBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_age, item.age.toString())
        // Only sex code "2" selects the women icon; any other value, including null, shows the men
        // icon.
        when (item.sex) {
            "2" -> {
                holder.setImageResource(R.id.iv_sex, R.mipmap.do_icon_women_2)
            }

            else -> {
                holder.setImageResource(R.id.iv_sex, R.mipmap.do_icon_men_2)
            }
        }

        holder.setText(R.id.tv_in_hospital_number, item.inHospitalNumber)

        if (!item.inHospitalTime.isNullOrEmpty()) {
            // Formats the admission time through FCDateTimeUtil as yyyy/MM/dd HH:mm; a null or
            // empty value skips the conversion and blanks the field.
            val inHospitalTime = FCDateTimeUtil.utc2Local_2(item.inHospitalTime, "yyyy/MM/dd HH:mm")
            holder.setText(R.id.tv_in_hospital_time, inHospitalTime)
        } else {
            holder.setText(R.id.tv_in_hospital_time, "")
        }

        var tvMainDiag = holder.getView<TextView>(R.id.tv_main_diag)
        var mainDiag = ArrayConstant.getMainDiaglabel(item.mainDiagCode)
        val mainDiagBg = ArrayConstant.getMainDiagSmallBgRes(item.mainDiagCode)
        holder.setText(R.id.tv_main_diag, mainDiag)
        holder.setBackgroundResource(R.id.tv_main_diag, mainDiagBg)

        // An empty label hides the badge with INVISIBLE rather than GONE, so the badge keeps its
        // space in the layout.
        if (TextUtils.isEmpty(mainDiag)) {
            tvMainDiag.visibility = View.INVISIBLE
        } else {
            tvMainDiag.visibility = View.VISIBLE
        }

        if (item.isImport) {
            holder.setText(R.id.tv_import, context.getString(R.string.do_szcloud_has_import))
            holder.setTextColorRes(R.id.tv_import, R.color.do_color_primary)
            // Resource 0 clears the button background, so already imported rows show only
            // primary-colored text.
            holder.setBackgroundResource(R.id.tv_import, 0)
        } else {
            holder.setText(R.id.tv_import, context.getString(R.string.do_szcloud_import))
            holder.setTextColorRes(R.id.tv_import, R.color.do_color_white)
            holder.setBackgroundResource(R.id.tv_import, R.drawable.do_bg_primary_4)
        }
    }

    fun setChildClickViewIds() {
        addChildClickViewIds(R.id.tv_import)
    }
}
