/*
 * Chooses which custom rules act on a collect form, keyed by its integer form id. A caller passes
 * the id to create and gets back a list of CollectFormCustomRule objects, each built with that
 * same id so that its execute can find its own form in the forms map it is given. Most
 * create-patient and base-info forms get ID number parsing plus age generation. Visit-info forms
 * get the in-hospital read-only rule, examination forms get BMI, and a few forms get scoring or
 * datetime rules. Ids that match no branch get a list holding only EmptyRule, so the result is
 * never empty.
 */
package com.dormera.lib_form_collect.core.rule

import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.core.rule.common.AntivasonsFormRule
import com.dormera.lib_form_collect.core.rule.common.BMIFormRule
import com.dormera.lib_form_collect.core.rule.common.BiFormRule
import com.dormera.lib_form_collect.core.rule.common.BoltRemovalModeFormRule
import com.dormera.lib_form_collect.core.rule.common.EssenScoreFormRule
import com.dormera.lib_form_collect.core.rule.common.GRACEScoreFormRule
import com.dormera.lib_form_collect.core.rule.common.GenerateAgeFormRule
import com.dormera.lib_form_collect.core.rule.common.HighRiskAssessFormRule
import com.dormera.lib_form_collect.core.rule.common.IVTDatetimeFormRule
import com.dormera.lib_form_collect.core.rule.common.IdNumberParseFormRule
import com.dormera.lib_form_collect.core.rule.common.InHospitalDataReadOnlyFormRule
import com.dormera.lib_form_collect.core.rule.common.MmseFormRule
import com.dormera.lib_form_collect.core.rule.common.NCXDatetimeFormRule
import com.dormera.lib_form_collect.core.rule.common.SpetzLerFormRule
import com.dormera.lib_form_collect.core.rule.common.XGJRDatetimeFormRule

/**
 * 表单校验规则对应关系
 */
object CollectFormRuleFactory {
    /**
     * The subject-less when tests its branches from top to bottom and returns the first match, so
     * an id listed twice only ever reaches its first branch. Each call builds a fresh ArrayList,
     * and every rule in it except the shared EmptyRule object is a new instance.
     */
    fun create(formId: Int): List<CollectFormCustomRule> = when {
        // ID number parsing is listed before age generation. The same two-rule pair recurs below
        // for the follow-up, erythremia, pulmonary edema, PAH, hypergenic, brain edema, acute
        // altitude and stroke create-patient or base-info forms.
        formId == CollectFormIdConstant.FORM_ID_CREATE_PATIENT -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        formId == CollectFormIdConstant.FORM_ID_ACS_CREATE_PATIENT -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        // The stroke bedside form is the only one that combines the ID and age pair with the
        // in-hospital read-only rule.
        formId == CollectFormIdConstant.FORM_ID_STROKE_BEDSIDE -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId),
                InHospitalDataReadOnlyFormRule(formId)
        )
        // The stroke reviewed form gets a single BMI rule. Single-rule branches like this one
        // still return a mutable list, not a fixed singleton list.
        CollectFormIdConstant.FORM_ID_STROKE_REVIEWED == formId -> arrayListOf(BMIFormRule(formId))
        // The stroke discharge-situation form is the only one with four rules, all of them score
        // rules.
        formId == CollectFormIdConstant.FORM_ID_STROKE_CHUYUANQINGKUANG -> arrayListOf(
                EssenScoreFormRule(formId),
                AntivasonsFormRule(formId),
                MmseFormRule(formId),
                BiFormRule(formId)
        )
        // The AVM form gets only the SpetzLer rule.
        CollectFormIdConstant.FORM_AVM_ID == formId -> arrayListOf(SpetzLerFormRule(formId))
        CollectFormIdConstant.FORM_ID_STROKE_JMRS == formId -> arrayListOf(IVTDatetimeFormRule(formId))
        // The stroke XGNJR form gets a datetime rule and a bolt-removal-mode rule, listed in that
        // order.
        CollectFormIdConstant.FORM_ID_STROKE_XGNJR == formId -> arrayListOf(
                XGJRDatetimeFormRule(formId),
                BoltRemovalModeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_STROKE_NCX == formId -> arrayListOf(NCXDatetimeFormRule(formId))
        // The ACS base-info form: ID number to sex and birth date, age, and read-only hospital
        // number and admission time.
        CollectFormIdConstant.FORM_ID_ACS_BASE_INFO == formId -> arrayListOf(DossierACSBaseInfoFormRule(formId))
        // The ACS visit-info form gets the generic in-hospital read-only rule. The ACS base-info
        // branch above instead uses its own combined rule.
        CollectFormIdConstant.FORM_ID_ACS_JIUZHENXINXI == formId -> arrayListOf(InHospitalDataReadOnlyFormRule(formId))
        CollectFormIdConstant.FORM_ID_ACS_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        // The ACS discharge-assessment form gets only the GRACE score rule.
        CollectFormIdConstant.FORM_ID_ACS_CHUYUANPINGGU == formId -> arrayListOf(GRACEScoreFormRule(formId))
        CollectFormIdConstant.FORM_ID_STROKE_FOLLOWUP_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_ERYTHREMIA_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_ERYTHREMIA_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        // Erythremia visit-info and examination forms follow the ACS pattern of the read-only rule
        // and the BMI rule.
        CollectFormIdConstant.FORM_ID_ERYTHREMIA_JIUZHENXINXI == formId -> arrayListOf(InHospitalDataReadOnlyFormRule(formId))
        CollectFormIdConstant.FORM_ID_ERYTHREMIA_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))

        CollectFormIdConstant.FORM_ID_PULMONARY_EDEMA_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_PULMONARY_EDEMA_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_PULMONARY_EDEMA_JIUZHENXINXI == formId -> arrayListOf(InHospitalDataReadOnlyFormRule(formId))
        CollectFormIdConstant.FORM_ID_PAH_JIUZHENXINXI == formId -> arrayListOf(InHospitalDataReadOnlyFormRule(formId))
        CollectFormIdConstant.FORM_ID_PULMONARY_EDEMA_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        CollectFormIdConstant.FORM_ID_PAH_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_PAH_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_PAH_JIUZHENXINXI == formId -> arrayListOf(InHospitalDataReadOnlyFormRule(formId))
        CollectFormIdConstant.FORM_ID_PAH_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        CollectFormIdConstant.FORM_ID_HYPERGENIC_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_HYPERGENIC_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_HYPERGENIC_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        CollectFormIdConstant.FORM_ID_BRAINEDMEA_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_BRAINEDMEA_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_BRAINEDMEA_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        CollectFormIdConstant.FORM_ID_ACUTE_ALTITUDE_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_ACUTE_ALTITUDE_BASE_INFO == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        CollectFormIdConstant.FORM_ID_ACUTE_ALTITUDE_JIANCHAXINXI == formId -> arrayListOf(BMIFormRule(formId))
        // The stroke screening form reuses the BMI rule.
        CollectFormIdConstant.FORM_ID_STROKE_SCREENING_TGJSC == formId -> arrayListOf(BMIFormRule(formId))
        // The hypergenic FXPG form is the only one mapped to the high-risk assessment rule.
        CollectFormIdConstant.FORM_ID_HYPERGENIC_FXPG == formId -> arrayListOf(HighRiskAssessFormRule(formId))
        CollectFormIdConstant.FORM_ID_STROKE_CREATE_PATIENT == formId -> arrayListOf(
                IdNumberParseFormRule(formId),
                GenerateAgeFormRule(formId)
        )
        else -> arrayListOf(EmptyRule)
    }
}
