/*
 * Sealed base for the dossier projects. Subclasses such as ErythremiaProject are singleton objects
 * that hand one matching id and name pair from the companion constants to the constructor. Code
 * can therefore compare projects by identity or read the fixed projectId and projectName. Each id
 * is a short code string, and each name is the display text declared beside it.
 */
package com.dormera.lib_dossier.model

sealed class DossierProject {

    /**
     * Both properties are read-only and set only in the constructor, so a project's name and id
     * cannot change after it is created.
     */
    val projectName: String
    val projectId: String

    /**
     * Takes the id first and the name second. Both are String, so passing a name constant where
     * the id belongs would still compile, and the mistake would only show at runtime.
     */
    constructor(projectId: String, projectName: String) {
        this.projectId = projectId
        this.projectName = projectName
    }

    companion object {
        // ACS
        const val PROJECT_ID_ACS = "P02"
        const val PROJECT_NAME_ACS = "ACS"

        // 进修生跟台能力评估
        const val PROJECT_ID_POSRGRADUATE = "P11"
        const val PROJECT_NAME_POSRGRADUATE = "进修生跟台能力评估"

        // 卒中
        const val PROJECT_ID_STROKE = "P01"
        const val PROJECT_NAME_STROKE = "脑卒中"

        // 急性高原反应
        const val PROJECT_ID_ACUTE_ALTITUDE_REACTION = "P09"
        const val PROJECT_NAME_ACUTE_ALTITUDE_REACTION = "急性高原反应登记"

        // 脑水肿
        const val PROJECT_ID_BRAINEDMEA = "P08"
        const val PROJECT_NAME_BRAINEDMEA = "脑水肿登记"

        // 肺动脉高压
        const val PROJECT_ID_PAH = "P05"
        const val PROJECT_NAME_PAH = "肺动脉高压"

        // 红细胞增多症
        const val PROJECT_ID_ERYTHREMIA = "P03"
        const val PROJECT_NAME_ERYTHREMIA = "红细胞增多症"

        // 肺水肿
        const val PROJECT_ID_PULMONARY_EDEMA = "P04"
        const val PROJECT_NAME_PULMONARY_EDEMA = "肺水肿"

        // 高危人群筛查
        const val PROJECT_ID_HYPERGENIC = "P06"
        const val PROJECT_NAME_HYPERGENIC = "高危人群筛查"

        // 卒中社区筛查
        const val PROJECT_ID_STROKE_COMMUNITY = "P16"
        const val PROJECT_NAME_STROKE_COMMUNITY = "卒中社区筛查"

        // 卒中住院登记
        const val PROJECT_ID_STROKE_INHOSPITAL = "P14"
        const val PROJECT_NAME_STROKE_INHOSPITAL = "卒中住院登记"

        // 卒中门诊筛查
        const val PROJECT_ID_STROKE_SCREENING = "P15"
        const val PROJECT_NAME_STROKE_SCREENING = "卒中门诊筛查"

        // 免疫
        const val PROJECT_ID_OPREATION_INFO = "P17"
        const val PROJECT_NAME_OPREATION_INFO = "免疫"

        const val PROJECT_ID_STROKE_SITE = "P18"
    }
}
