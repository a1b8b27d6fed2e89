/*
 * Binds each DossierPatientBean to a row of the my-patient list, filling sex icon, name, sex, age,
 * ID and record time; paging comes from the LoadMoreModule interface.
 */
package com.dormera.lib_dossier.patient.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_form_collect.util.FCStringUtil

/**
 * description:我的患者适配器
 */
class DossierMyPatientAdapter :
    BaseQuickAdapter<DossierPatientBean, BaseViewHolder>(R.layout.do_item_dossier_my_patient),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DossierPatientBean) {
        // Only an exact match with the female literal picks the woman icon; a null or any other
        // sex name gets the man icon.
        if (item.SEX_NAME == "女") {
            holder.setImageResource(R.id.iv_my_patient_sex, R.mipmap.do_woman)
        } else {
            holder.setImageResource(R.id.iv_my_patient_sex, R.mipmap.do_man)
        }
        holder.setText(R.id.tv_my_patient_name, item.NAME)
        holder.setText(R.id.tv_my_patient_sex, item.SEX_NAME)

        val ageStr = FCStringUtil.getFormatAge(item.AGE)
        holder.setText(R.id.tv_my_patient_age, ageStr)
        // The age view is hidden when the formatted age is null or empty, so the row shows no
        // blank label.
        holder.setGone(R.id.tv_my_patient_age, TextUtils.isEmpty(ageStr))


        // A null or empty ID number shows the placeholder text instead of the masked number.
        val idStr = if (!TextUtils.isEmpty(item.ID_NUMBER)) {
            DossierEntityUtil.maskIdNumber(item.ID_NUMBER!!);
        } else {
            "暂无";
        }
        holder.setText(R.id.tv_my_patient_id, idStr)
        holder.setGone(R.id.tv_my_patient_id, TextUtils.isEmpty(idStr))

        // CREATETIME is converted from UTC to local time at minute precision.
        var createTime = FCDateTimeUtil.utc2Local_2(item.CREATETIME, "yyyy-MM-dd HH:mm");
        holder.setText(R.id.tv_record_time, createTime)
    }
}
