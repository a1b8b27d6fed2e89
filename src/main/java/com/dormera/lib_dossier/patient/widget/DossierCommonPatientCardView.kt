/*
 * Shows a patient summary card: it inflates a fixed layout, binds its text views and fills them
 * from a PatientCardModel. Construction inflates, looks up and binds in that order, rendering a
 * default model first. setPatientInfo swaps the model and rebinds the same views. Age, nationality
 * and ID each hide together with their divider line when empty, and the head label shows the
 * name's last two characters.
 */
package com.dormera.lib_dossier.patient.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.model.PatientCardModel
import com.dormera.lib_dossier.util.DossierEntityUtil

class DossierCommonPatientCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private lateinit var tvNameHead: TextView
    private lateinit var tvName: TextView
    private lateinit var tvSex: TextView
    private lateinit var tvAge: TextView
    private lateinit var tvNation: TextView
    private lateinit var tvIdCardNumber: TextView
    private lateinit var viewLine1: View
    private lateinit var viewLine2: View
    private lateinit var viewLine3: View

    private var info = PatientCardModel()

    /**
     * Order matters here: the lookups need the inflated layout, and initView reads lateinit fields
     * that would throw if findView had not run first.
     */
    init {
        View.inflate(context, R.layout.do_view_patient_card, this)
        findView()
        initView()
    }

    private fun findView() {
        tvNameHead = findViewById(R.id.tv_name_head)
        tvName = findViewById(R.id.tv_name)
        tvSex = findViewById(R.id.tv_sex)
        tvAge = findViewById(R.id.tv_age)
        tvNation = findViewById(R.id.tv_nation)
        tvIdCardNumber = findViewById(R.id.tv_id_card_number)
        viewLine1 = findViewById(R.id.view_line_1)
        viewLine2 = findViewById(R.id.view_line_2)
        viewLine3 = findViewById(R.id.view_line_3)
    }

    private fun initView() {
        tvNameHead.text = getHeadName(info.name)
        tvName.text = info.name
        tvSex.text = info.sex
        tvAge.text = info.age
        // Each field shares its visibility with one divider, so an empty age also removes its
        // separator instead of leaving a stray line.
        if (TextUtils.isEmpty(info.age)) {
            tvAge.visibility = View.GONE
            viewLine1.visibility = View.GONE
        } else {
            tvAge.visibility = View.VISIBLE
            viewLine1.visibility = View.VISIBLE
        }
        tvNation.text = info.nationality
        if (TextUtils.isEmpty(info.nationality)) {
            tvNation.visibility = View.GONE
            viewLine2.visibility = View.GONE
        } else {
            tvNation.visibility = View.VISIBLE
            viewLine2.visibility = View.VISIBLE
        }
        // Mask the middle of the ID number, keeping the first 6 and last 4 characters
        val idCardNumber = if (!TextUtils.isEmpty(info.id)) {
            DossierEntityUtil.maskIdNumber(info.id!!)
        } else {
            ""
        }
        tvIdCardNumber.text = idCardNumber
        // Tests the masked result rather than the raw ID, so any empty output from masking also
        // hides the row and its divider.
        if (TextUtils.isEmpty(idCardNumber)) {
            tvIdCardNumber.visibility = View.GONE
            viewLine3.visibility = View.GONE
        } else {
            tvIdCardNumber.visibility = View.VISIBLE
            viewLine3.visibility = View.VISIBLE
        }
    }

    /**
     * 设置就诊人信息
     */
    fun setPatientInfo(info: PatientCardModel) {
        // Rebinds every view from the new model, so repeated calls fully replace earlier content,
        // including visibility.
        this.info = info
        initView()
    }

    /**
     * Returns "" for null and the name itself when it is shorter than two characters; otherwise it
     * returns the last two characters, so "Anna" yields "na".
     */
    private fun getHeadName(name: String?): String {
        if (name == null) return ""
        if (name?.length!! < 2) return name!!
        return name.substring(name.length - 2)
    }

}
