/*
 * Patient confirmation panel that inflates its layout, binds seven text views, and shows one
 * patient record through setPatient. Its two buttons call back into the host through nullable
 * lambdas: one to pick another patient, one to confirm. The lambdas are read when a tap happens,
 * so they can be registered after the view is built, and a tap with no lambda set is ignored.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.getSexStr

class ConfirmPatientInfoView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private lateinit var tvName: TextView
    private lateinit var tvSex: TextView
    private lateinit var tvIdCardNum: TextView
    private lateinit var tvBirthDate: TextView
    private lateinit var tvAge: TextView
    private lateinit var tvReselectPatient: TextView
    private lateinit var tvConfirm: TextView


    init {
        inflate(context, R.layout.view_confirm_patient_info, this)
        // findView must run before initView, because initView sets listeners on lateinit views;
        // the other order would throw UninitializedPropertyAccessException.
        findView()
        initView()
    }

    private fun initView() {
        tvReselectPatient.setOnClickListener {
            mOnReselectPatientClick?.invoke()
        }

        tvConfirm.setOnClickListener {
            mOnConfirmClick?.invoke()
        }
    }

    private fun findView() {
        tvName = findViewById(R.id.tv_name)
        tvSex = findViewById(R.id.tv_sex)
        tvIdCardNum = findViewById(R.id.tv_id_card)
        tvBirthDate = findViewById(R.id.tv_birth_date)
        tvAge = findViewById(R.id.tv_age)
        tvReselectPatient = findViewById(R.id.tv_reselect_patient)
        tvConfirm = findViewById(R.id.tv_confirm)
    }

    /**
     * Each field is copied as it stands, except sex, which goes through getSexStr; calling this
     * again overwrites every field, so the view keeps no state between patients.
     */
    fun setPatient(patient: STPatientData) {
        tvName.text = patient.patient_name
        tvSex.text = patient.getSexStr()
        tvIdCardNum.text = patient.id_number
        tvBirthDate.text = patient.birth_date
        tvAge.text = patient.age
    }

    private var mOnReselectPatientClick: (() -> Unit)? = null

    /**
     * 重新选择患者的点击监听
     */
    fun setOnReselectPatientClickListener(listener: (() -> Unit)? = null) {
        mOnReselectPatientClick = listener
    }

    private var mOnConfirmClick: (() -> Unit)? = null

    /**
     * 患者确认点击监听
     */
    fun setOnConfirmClickListener(listener: (() -> Unit)? = null) {
        mOnConfirmClick = listener
    }
}
