/*
 * Holds the dossier module's code tables: string and Int constants for diagnoses, treatments, risk
 * factors, sex, item types and sorting, plus builders that turn them into filter options and label
 * lookups. Project-specific methods branch on the active project. Some read it through
 * DossierProjectUtil.getCurProject() or isStrokeProject(), others through
 * DossierCacheUtil.getProjectId() passed to getProjectById. Risk-factor text flows from
 * getRiskFactorByCodeArray, which splits a semicolon string, through getRiskFactorByCode, which
 * picks one per-project when table. Main-diagnosis options from getMainDiagOptionList feed
 * getMainDiaglabel, and the getMainDiag*BgRes methods map the same codes to drawables. Every
 * builder creates a new list on each call.
 */
package com.dormera.lib_dossier.util

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.ACSProject
import com.dormera.lib_dossier.model.AcuteAltitudeReactionProject
import com.dormera.lib_dossier.model.BrainEdmeaProject
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.DossierLabelBean
import com.dormera.lib_dossier.model.ErythremiaProject
import com.dormera.lib_dossier.model.HorizontalFilterBean
import com.dormera.lib_dossier.model.HypergenicProject
import com.dormera.lib_dossier.model.PAHProject
import com.dormera.lib_dossier.model.PulmonaryEdemaProject
import com.dormera.lib_dossier.model.StrokeProject
import com.dormera.lib_scoring_tool.util.TimeUtil

/**
 * Apart from followupTaskTabTitles, an Array shared by every caller, each member is a constant or
 * a function that keeps no state between calls.
 */
object ArrayConstant {
    /**
     * Int sort states passed to getSortValueByType; DO_SORT_TYPE_NONE, like any Int other than 1
     * or 2, has no text form there.
     */
    const val DO_SORT_TYPE_ASC = 1
    const val DO_SORT_TYPE_DESC = 2
    const val DO_SORT_TYPE_NONE = 0

    /**
     * The two text forms getSortValueByType can return besides the empty string.
     */
    const val DO_SORT_VALUE_ASC = "asc"
    const val DO_SORT_VALUE_DESC = "desc"


    /**
     * Builds the five risk-level options with ids "1" to "5", ordered from 极度高危 down to 低危. Each
     * is wrapped in a HorizontalFilterBean whose Boolean is false, and the whole list is rebuilt
     * on every call.
     */
    fun generateRiskOptions(): List<HorizontalFilterBean> {
        val list = ArrayList<HorizontalFilterBean>()

        list.add(HorizontalFilterBean(false, DossierFilterItemBean("1", "极度高危")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean("2", "重度高危")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean("3", "高危")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean("4", "中危")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean("5", "低危")))

        return list
    }

    /**
     * Builds ten risk-factor options, each pairing a constant code with a display label, all
     * wrapped with the Boolean false. Nine of the codes also resolve in getStrokeRiskFactorByCode;
     * "070" comes from the hypergenic block and resolves only in getHypergenicRiskFactorByCode,
     * where it has the same label 房颤或瓣膜性心脏病. The order here is the display order, not numeric
     * order: "002" comes first and "601" last.
     */
    fun generateHazardOptions(): List<HorizontalFilterBean> {
        val list = ArrayList<HorizontalFilterBean>()
        // Only the constant's value is used, so this option carries "002" and shows the label
        // beside it; the constant's name plays no part at run time.
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_HYPERTENSIO, "既往脑卒中")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_DIABETES, "既往短暂性脑缺血发作（TIA）")))

        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_DYSLIPIDEMIA, "高血压")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_CORONARY_HEART_DISEASE, "糖尿病")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_ATRIAL_FIBRILLATION, "血脂异常")))

        // Code "070" here is CODE_RISK_FACTOR_HYPERGENIC_DRINKING from the hypergenic block
        // further down.
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_HYPERGENIC_DRINKING, "房颤或瓣膜性心脏病")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_FAT, "明显超重或肥胖")))

        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_XIYAN, "吸烟史")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_YUNDONGQUEFA, "运动缺乏")))

        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_RISK_FACTOR_JZS, "脑卒中家族史")))


        return list
    }

    /**
     * Builds ten treatment options with the same codes, labels and order as the StrokeProject
     * branch of getTreatmentTypeFilterItemBean. Unlike that branch, it wraps them in
     * HorizontalFilterBean with the Boolean false and does not check the current project.
     */
    fun generateTreatmentTypeOptions(): List<HorizontalFilterBean> {
        val list = ArrayList<HorizontalFilterBean>()

        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_RONGSHUAN, "静脉溶栓")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_QUSHUAN, "取栓")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_QIAOJIE, "桥接")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_CAS, "CAS")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_CEA, "CEA")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_KLXZQCS, "开颅血肿清除术")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_NJXZQCS, "内镜血肿清除术")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_WCXZQCS, "微创血肿穿刺术")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_DMLJBS, "动脉瘤夹闭术")))
        list.add(HorizontalFilterBean(false, DossierFilterItemBean(CODE_TREATMENT_TYPE_DMLQSS, "动脉瘤栓塞术")))


        return list
    }

    /**
     * Two-digit main-diagnosis codes, read in this object only by the deprecated
     * getSZCloudMainDiagOptionList. They differ from the three-digit CODE_MAIN_DIAG_* values
     * ("003" to "005"), so a value from one set never matches the other.
     */
    const val SZCLOUD_CODE_MAIN_DIAG_NAOGENGSI = "01"//脑梗死
    const val SZCLOUD_CODE_MAIN_DIAG_NAOCHUXUE = "02"//脑出血
    const val SZCLOUD_CODE_MAIN_DIAG_ZHUWANGMO = "03"

    //心管
    const val SZCLOUD_CODE_ACS_STEMI = "1"
    /**
     * ACS codes of the same two-digit scheme, "1" to "3". They equal the CODE_MAIN_GGSC_* values
     * "1" to "3", so only the project decides which meaning applies.
     */
    const val SZCLOUD_CODE_ACS_NSTEMI = "2"
    const val SZCLOUD_CODE_ACS_UA = "3"

    /**
     * Patient-list type codes "01" to "03". They share values with SZCLOUD_CODE_MAIN_DIAG_*, so a
     * raw "01" only has meaning next to the field it came from.
     */
    const val SZCLOUD_PATIENT_LIST_TYPE_NUMBER_SEARCH = "01"
    const val SZCLOUD_PATIENT_LIST_TYPE_UN_IMPORT = "02"
    const val SZCLOUD_PATIENT_LIST_TYPE_HAS_IMPORT = "03"


    //卒中
    const val CODE_MAIN_DIAG_NAOGENGSI = "003"//脑梗死
    /**
     * Three-digit stroke main-diagnosis codes, used by the stroke list of getMainDiagOptionList
     * and matched by the getMainDiag*BgRes methods.
     */
    const val CODE_MAIN_DIAG_NAOCHUXUE = "004"//脑出血
    const val CODE_MAIN_DIAG_ZHUWANGMO = "005"//蛛网膜下腔出血

    /**
     * Shared "other" code: both the stroke and ACS lists of getMainDiagOptionList end with it, and
     * it gets its own drawable in the getMainDiag*BgRes methods.
     */
    const val CODE_MAIN_DIAG_OTHER = "999"

    /**
     * Single-digit codes used by the HypergenicProject list of getMainDiagOptionList, with the
     * same four labels as the stroke list. The drawable lookups don't match them, so under a
     * stroke project a code like "1" falls to their default branch.
     */
    const val CODE_MAIN_GGSC_NAOGENGSI = "1"//脑梗死
    const val CODE_MAIN_GGSC_NAOCHUXUE = "2"//脑出血
    const val CODE_MAIN_GGSC_ZHUWANGMO = "3"//蛛网膜下腔出血
    const val CODE_MAIN_GGSC_OTHER = "9"

    //心管
    const val CODE_MAIN_DIAG_ACS_STEMI = "014"
    /**
     * ACS main-diagnosis codes. "014" and "018" equal CODE_TREATMENT_TYPE_RONGSHUAN and
     * CODE_TREATMENT_TYPE_QTNCXSS, so diagnosis and treatment values must not be compared across
     * fields.
     */
    const val CODE_MAIN_DIAG_ACS_NSTEMI = "015"
    const val CODE_MAIN_DIAG_ACS_UA = "018"

    //红细胞增多症
    const val CODE_MAIN_DIAG_ERYTHREMIA_FDMGYX = "2"
    /**
     * getMainDiagOptionList returns an empty list for ErythremiaProject, so none of these codes
     * appear among its options.
     */
    const val CODE_MAIN_DIAG_ERYTHREMIA_UA_GYXXZB = "3"//高原性心脏病
    const val CODE_MAIN_DIAG_ERYTHREMIA_HUNHEXING = "4"//混合型
    const val CODE_MAIN_DIAG_ERYTHREMIA_HXBZDX = "030"//红细胞增多症

    //肺水肿
    const val CODE_MAIN_DIAG_PULMONARY_EDEMA_1 = "050"

    //pah肺动脉疾病
    const val CODE_MAIN_DIAG_PAH_TFX = "1"//特发性
    /**
     * PAH subtype codes "1" to "11". For PAHProject, getMainDiagOptionList offers only
     * CODE_MAIN_DIAG_PAH_FDMGY, "039".
     */
    const val CODE_MAIN_DIAG_PAH_JZX = "2"//家族性
    const val CODE_MAIN_DIAG_PAH_XTXXZBXG = "3"//先天性心脏病性相关
    const val CODE_MAIN_DIAG_PAH_ZXMYBXG = "4"
    const val CODE_MAIN_DIAG_PAH_MMX = "5"
    const val CODE_MAIN_DIAG_PAH_HIVXG = "6"//hiv相关
    const val CODE_MAIN_DIAG_PAH_QTXG = "7"//其他性相关
    const val CODE_MAIN_DIAG_PAH_ZXJBXG = "8"
    const val CODE_MAIN_DIAG_PAH_DYX = "9"
    const val CODE_MAIN_DIAG_PAH_MXXSSSX = "10"//慢性血栓栓塞性
    const val CODE_MAIN_DIAG_PAH_YXFXGJG = "11"

    /**
     * The same value "039" is CODE_RISK_FACTOR_HYPERGENIC_FDMGY, which
     * getHypergenicRiskFactorByCode also labels 肺动脉高压.
     */
    const val CODE_MAIN_DIAG_PAH_FDMGY = "039"//肺动脉高压

    //脑水肿
    const val CODE_MAIN_DIAG_BRAINEDMEA_T1 = "071"

    //急性高原反应
    const val CODE_MAIN_DIAG_ACUTEALTITUDE_T1 = "054"

    //性别
    const val CODE_SEX_MEN = "1"
    /**
     * Sex codes are the Strings "1" and "2", so an Int from elsewhere must be converted before
     * comparing.
     */
    const val CODE_SEX_WOMEN = "2"

    /**
     * Entity item types are Int, unlike the String codes around them, so they can't be compared
     * with those codes directly.
     */
    const val CODE_STROKE_ENTITY_ITEM_TYPE_IN_HOSPITAL_RECORD = 2
    const val CODE_STROKE_ENTITY_ITEM_TYPE_FOLLOW_TASK = 3

    //治疗方式
    const val CODE_TREATMENT_TYPE_RONGSHUAN = "014"
    /**
     * Three-digit treatment codes. Their values overlap risk-factor and diagnosis codes ("014" is
     * also CODE_MAIN_DIAG_ACS_STEMI), so they only mean a treatment inside treatment fields.
     */
    const val CODE_TREATMENT_TYPE_QUSHUAN = "011"
    const val CODE_TREATMENT_TYPE_QIAOJIE = "022"
    const val CODE_TREATMENT_TYPE_CAS = "002"
    const val CODE_TREATMENT_TYPE_CEA = "010"
    const val CODE_TREATMENT_TYPE_KLXZQCS = "001"//开颅血肿清除术
    const val CODE_TREATMENT_TYPE_NJXZQCS = "003"//内镜血肿清除术
    const val CODE_TREATMENT_TYPE_WCXZQCS = "004"//微创血肿穿刺术
    const val CODE_TREATMENT_TYPE_NSYLSS = "005"//脑室引流术
    const val CODE_TREATMENT_TYPE_QTNCXSS = "018"
    const val CODE_TREATMENT_TYPE_DMLJBS = "012"//动脉瘤夹闭术
    const val CODE_TREATMENT_TYPE_DMLQSS = "013"//动脉瘤栓塞术


    //危险因素
    const val CODE_RISK_FACTOR_JZS = "601"//脑卒中家族史

    /**
     * Stroke risk-factor codes, labelled by getStrokeRiskFactorByCode. Across the blocks below,
     * one value can carry different labels: "001" is 脑血管病 for ACS and pulmonary edema but 脑血管疾病
     * for erythremia. So a code alone never fixes the text; the project must be known.
     */
    const val CODE_RISK_FACTOR_HYPERTENSIO = "002"
    const val CODE_RISK_FACTOR_DIABETES = "006"
    const val CODE_RISK_FACTOR_DYSLIPIDEMIA = "025"
    const val CODE_RISK_FACTOR_ATRIAL_FIBRILLATION = "032"
    const val CODE_RISK_FACTOR_CORONARY_HEART_DISEASE = "026"
    const val CODE_RISK_FACTOR_FAT = "033"//明显超重或肥胖

    const val CODE_RISK_FACTOR_XIYAN = "501"//抽烟
    const val CODE_RISK_FACTOR_SMOKE = "010"
    const val CODE_RISK_FACTOR_YUNDONGQUEFA = "502"//运动缺乏
    const val CODE_RISK_FACTOR_EXCESSIVE_DRINKING = "011"

    //ACS危险因素

    const val CODE_RISK_FACTOR_ACS_NXGB = "001"//脑血管病
    /**
     * Read by getACSRiskFactorByCode. Lookups compare values, not names, so "601" here and
     * CODE_RISK_FACTOR_JZS are one key, and both tables label it 脑卒中家族史.
     */
    const val CODE_RISK_FACTOR_ACS_XXGB = "008"//心血管病
    const val CODE_RISK_FACTOR_ACS_HYPERTENSIO = "025"//高血压
    const val CODE_RISK_FACTOR_ACS_DIABETES = "026"//糖尿病
    const val CODE_RISK_FACTOR_ACS_DYSLIPIDEMIA = "032"//血脂异常
    const val CODE_RISK_FACTOR_ACS_FAT = "029"//贫血
    const val CODE_RISK_FACTOR_ACS_CORONARY_HEART_DISEASE = "033"
    const val CODE_RISK_FACTOR_ACS_MXSB = "064"//慢性肾病
    const val CODE_RISK_FACTOR_ACS_SMOKE = "502"
    const val CODE_RISK_FACTOR_ACS_ATRIAL_FIBRILLATION = "501"
    const val CODE_RISK_FACTOR_ACS_EXCESSIVE_DRINKING = "601"
    const val CODE_RISK_FACTOR_ACS_GXBJZS = "606"//冠心病家族史
    /**
     * getACSRiskFactorByCode has no branch for "999", so under ACSProject this code resolves to
     * null and getRiskFactorByCodeArray drops it. Only getErythremiaRiskFactorByCode maps it, to
     * 其他.
     */
    const val CODE_RISK_FACTOR_ACS_OHTHER = "999"

    //红细胞增多症危险信息
    const val CODE_RISK_FACTOR_ERYTHREMIA_NXGB = "001"//脑血管病
    /**
     * Read by getErythremiaRiskFactorByCode, which also accepts "999" through
     * CODE_RISK_FACTOR_ACS_OHTHER.
     */
    const val CODE_RISK_FACTOR_ERYTHREMIA_HYPERTENSIO = "025"//高血压
    const val CODE_RISK_FACTOR_ERYTHREMIA_DIABETES = "026"//糖尿病
    const val CODE_RISK_FACTOR_ERYTHREMIA_CORONARY_HEART_DISEASE = "033"
    const val CODE_RISK_FACTOR_ERYTHREMIA_ATRIAL_FIBRILLATION = "501"
    const val CODE_RISK_FACTOR_ERYTHREMIA_SMOKE = "502"
    const val CODE_RISK_FACTOR_ERYTHREMIA_GXBJZS = "043"
    const val CODE_RISK_FACTOR_ERYTHREMIA_MXSB = "064"//慢性肾病
    const val CODE_RISK_FACTOR_ERYTHREMIA_SMHXZT = "037"//睡眠呼吸暂停
    const val CODE_RISK_FACTOR_ERYTHREMIA_XTXXZB = "020"//先天性心脏病
    const val CODE_RISK_FACTOR_ERYTHREMIA_HXBZDZ = "607"//红细胞增多症家族史
    const val CODE_RISK_FACTOR_ERYTHREMIA_GYFY = "054"//高原反应

    //肺水肿
    const val CODE_RISK_FACTOR_PULMONARY_NXGB = "001"//脑血管病
    /**
     * Read by getPulmonaryRiskFactorByCode, which getRiskFactorByCode uses for
     * PulmonaryEdemaProject, BrainEdmeaProject and AcuteAltitudeReactionProject alike.
     */
    const val CODE_RISK_FACTOR_PULMONARY_XC = "044"//哮喘
    const val CODE_RISK_FACTOR_PULMONARY_MZF = "046"//慢阻肺
    const val CODE_RISK_FACTOR_PULMONARY_GXB = "010"//冠心病
    const val CODE_RISK_FACTOR_PULMONARY_HYPERTENSIO = "025"//高血压
    const val CODE_RISK_FACTOR_PULMONARY_DIABETES = "026"//糖尿病
    const val CODE_RISK_FACTOR_PULMONARY_CORONARY_HEART_DISEASE = "033"//明显超重或者肥胖
    const val CODE_RISK_FACTOR_PULMONARY_SMOKE = "502"
    const val CODE_RISK_FACTOR_PULMONARY_ATRIAL_FIBRILLATION = "501"//吸烟史
    const val CODE_RISK_FACTOR_PULMONARY_FSZJZS = "602"//肺水肿家族史
    const val CODE_RISK_FACTOR_PULMONARY_GYFY = "605"
    const val CODE_RISK_FACTOR_PULMONARY_NAOSHUIZ = "605"//脑水肿家族史


    //肺动脉疾病
    const val CODE_RISK_FACTOR_PAH_XY = "501"//吸烟
    /**
     * Read by getPAHRiskFactorByCode. Here "013" is labelled 吸烟史, while the stroke, ACS and
     * pulmonary tables give that label to "501".
     */
    const val CODE_RISK_FACTOR_PAH_GXB = "010"//冠心病
    const val CODE_RISK_FACTOR_PAH_GXY = "025"//高血压
    const val CODE_RISK_FACTOR_PAH_HIV = "027"//hiv
    const val CODE_RISK_FACTOR_PAH_SMHXZT = "037"//睡眠呼吸暂停
    const val CODE_RISK_FACTOR_PAH_FSXXZB = "013"//吸烟史
    const val CODE_RISK_FACTOR_PAH_ZSMYJB = "031"//自身免疫疾病
    const val CODE_RISK_FACTOR_PAH_SJMXS = "045"//深静脉血栓
    const val CODE_RISK_FACTOR_PAH_MFZ = "046"
    const val CODE_RISK_FACTOR_PAH_MXGY = "047"//慢性肝炎
    const val CODE_RISK_FACTOR_PAH_JZXFJB = "048"//间质性肺疾病
    const val CODE_RISK_FACTOR_PAH_FDMGYJZS = "603"//肺动脉高压家族史
    const val CODE_RISK_FACTOR_PAH_XTXXZB = "020"//主要危险因素
    const val CODE_RISK_FACTOR_PAH_FXSSHZ= "066"//主要危险因素


    //高原反应
    const val CODE_RISK_FACTOR_HYPERGENIC_GXY = "025"//高血压
    /**
     * Twenty-six codes read by getHypergenicRiskFactorByCode, which also takes four values
     * borrowed from other blocks: "010", "501", "502" and "601".
     */
    const val CODE_RISK_FACTOR_HYPERGENIC_SMHXZT = "037"//睡眠呼吸暂停
    const val CODE_RISK_FACTOR_HYPERGENIC_GZDMJB = "023"
    const val CODE_RISK_FACTOR_HYPERGENIC_LZXBXZ = "028"
    const val CODE_RISK_FACTOR_HYPERGENIC_CORONARY_XJT = "017"
    const val CODE_RISK_FACTOR_HYPERGENIC_TNB = "026"
    const val CODE_RISK_FACTOR_HYPERGENIC_HXBZD = "030"
    const val CODE_RISK_FACTOR_HYPERGENIC_FSXJM = "998"
    const val CODE_RISK_FACTOR_HYPERGENIC_TIA = "006"
    const val CODE_RISK_FACTOR_HYPERGENIC_NXGDZL = "042"
    const val CODE_RISK_FACTOR_HYPERGENIC_FP = "033"
    const val CODE_RISK_FACTOR_HYPERGENIC_NZWXBB = "053"
    const val CODE_RISK_FACTOR_HYPERGENIC_NXGDJMJX = "052"
    const val CODE_RISK_FACTOR_HYPERGENIC_DX = "036"
    const val CODE_RISK_FACTOR_HYPERGENIC_NCZ = "002"
    const val CODE_RISK_FACTOR_HYPERGENIC_MZF = "046"
    const val CODE_RISK_FACTOR_HYPERGENIC_XJGS = "012"
    const val CODE_RISK_FACTOR_HYPERGENIC_RC = "051"
    const val CODE_RISK_FACTOR_HYPERGENIC_XLSJ = "021"
    const val CODE_RISK_FACTOR_HYPERGENIC_FDMGY = "039"
    const val CODE_RISK_FACTOR_HYPERGENIC_DRINKING = "070"
    const val CODE_RISK_FACTOR_HYPERGENIC_XZYC = "032"
    const val CODE_RISK_FACTOR_HYPERGENIC_XC = "044"
    const val CODE_RISK_FACTOR_HYPERGENIC_NXXWH = "034"
    const val CODE_RISK_FACTOR_HYPERGENIC_JSJB = "035"
    const val CODE_RISK_FACTOR_HYPERGENIC_FSZ = "050"


    /**
     * Gives the ten stroke treatment options when the project is StrokeProject. For ACSProject it
     * still delegates but receives the empty ACS list, and every other project gets a new empty
     * list from here.
     */
    fun getSZCloudImportedTreatmentTypeFilterItemBean(): ArrayList<DossierFilterItemBean> {

        // Reads DossierProjectUtil.getCurProject(), and getTreatmentTypeFilterItemBean reads it again
        // to pick the list.
        val curProject = DossierProjectUtil.getCurProject()

        return if (curProject == StrokeProject) {
            getTreatmentTypeFilterItemBean()
        } else if (curProject == ACSProject) {
            getTreatmentTypeFilterItemBean()
        } else {
            ArrayList()
        }
    }

    /**
     * Picks the treatment list by getCurProject(): StrokeProject gets ten code/label pairs, while
     * ACSProject and all other projects get an empty list. The items are bare
     * DossierFilterItemBean, without the HorizontalFilterBean wrapper that
     * generateTreatmentTypeOptions adds.
     */
    fun getTreatmentTypeFilterItemBean(): ArrayList<DossierFilterItemBean> {

        val curProject = DossierProjectUtil.getCurProject()

        return if (curProject == StrokeProject) {
            // Labels and order match generateTreatmentTypeOptions, so a change to one list needs
            // the same change in the other to keep both screens consistent.
            arrayListOf(
                DossierFilterItemBean(CODE_TREATMENT_TYPE_RONGSHUAN, "静脉溶栓"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_QUSHUAN, "取栓"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_QIAOJIE, "桥接"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_CAS, "CAS"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_CEA, "CEA"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_KLXZQCS, "开颅血肿清除术"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_NJXZQCS, "内镜血肿清除术"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_WCXZQCS, "微创血肿穿刺术"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_DMLJBS, "动脉瘤夹闭术"),
                DossierFilterItemBean(CODE_TREATMENT_TYPE_DMLQSS, "动脉瘤栓塞术"),
            )
        } else if (curProject == ACSProject) {
            arrayListOf(
            )
        } else {
            arrayListOf(
            )
        }
    }


    /**
     * Kept for old callers; it adds nothing and returns exactly what
     * getSZCloudImportedTreatmentTypeFilterItemBean returns.
     */
    @Deprecated("replace whit getSZCloudImportedTreatmentTypeFilterItemBean")
    fun getSZCloudTreatmentTypeFilterItemBean(): ArrayList<DossierFilterItemBean> {

        return getSZCloudImportedTreatmentTypeFilterItemBean()


    }

    /**
     * 随访任务页签：未开始 / 未完成 / 已完成 / 已逾期
     */
    val followupTaskTabTitles = arrayOf("未开始", "未完成", "已完成", "已逾期")

    /**
     * 随访周期筛选项：全部（不筛选）与 3/6/12 个月
     */
    fun generateFollowupTimeOptions(): List<DossierFilterItemBean> =
        listOf(DossierFilterItemBean("", "全部")) + getFollowupTImeFilterItemBean()

    /**
     * The three follow-up periods in ascending order, with codes "003", "006" and "012".
     * generateFollowupTimeOptions puts its 全部 entry in front, giving four items.
     */
    fun getFollowupTImeFilterItemBean(): ArrayList<DossierFilterItemBean> {
        return arrayListOf(
            DossierFilterItemBean("003", "3个月"),
            DossierFilterItemBean("006", "6个月"),
            DossierFilterItemBean("012", "12个月"),
        )
    }

    /**
     * The first five treatment codes of the stroke list, in the same order, but with their own
     * labels: "014" shows 溶栓 here against 静脉溶栓 there, and CAS and CEA gain 手术. The current project
     * is not checked.
     */
    fun getZljsListFilterItemBean(): ArrayList<DossierFilterItemBean> {
        return arrayListOf(
            DossierFilterItemBean(
                CODE_TREATMENT_TYPE_RONGSHUAN,
                "溶栓"
            ),
            DossierFilterItemBean(
                CODE_TREATMENT_TYPE_QUSHUAN,
                "取栓"
            ),
            DossierFilterItemBean(
                CODE_TREATMENT_TYPE_QIAOJIE,
                "桥接"
            ),
            DossierFilterItemBean(
                CODE_TREATMENT_TYPE_CAS,
                "CAS手术"
            ),
            DossierFilterItemBean(
                CODE_TREATMENT_TYPE_CEA,
                "CEA手术"
            ),
        )
    }

    /**
     * Builds three date-range options whose value is "start,end". The start comes from TimeUtil;
     * the end comes from DossierCalendarUtil.getDayEndUtcDate, applied to today's start or to the
     * last day of the month or year. The ranges are recomputed on every call, so a list a caller
     * holds on to keeps the dates from when it was built.
     */
    fun getOutHosTImeFilterItemBean(): ArrayList<DossierFilterItemBean> {
        //今日
        val toadyStartUtcDate = TimeUtil.getToadyStartUtcDate()
        // Derived from the start value just read, so both halves of today's range come from a
        // single TimeUtil reading.
        val toadyEndUtcDate = DossierCalendarUtil.getDayEndUtcDate(toadyStartUtcDate)
        // Joined with a comma and no spaces; a reader splitting on "," gets the two halves as long
        // as neither date string contains a comma.
        val today = toadyStartUtcDate + "," + toadyEndUtcDate
        //本月
        val monthFirstUtcDate = TimeUtil.getMonthFirstUTCDate()
        val monthLastUtcDate = DossierCalendarUtil.getDayEndUtcDate(TimeUtil.getMonthLastUTCDate())
        val month = monthFirstUtcDate + "," + monthLastUtcDate
        //本年
        val yearFirstUtcDate = TimeUtil.getYearFirstUTCDate()
        val yearLastUtcDate = DossierCalendarUtil.getDayEndUtcDate(TimeUtil.getYearLastUTCDate())
        val year = yearFirstUtcDate + "," + yearLastUtcDate

        return arrayListOf(
            DossierFilterItemBean(
                today,
                "今日"
            ),
            DossierFilterItemBean(
                month,
                "本月"
            ),
            DossierFilterItemBean(
                year,
                "本年"
            ),
        )
    }

    /**
     * 根据以分号分隔的code获取危险因素
     */
    fun getRiskFactorByCodeArray(codeArray: String?): List<DossierLabelBean> {
        // Labels come out in input order, one per resolved piece; a null input returns this list
        // still empty.
        val list = ArrayList<DossierLabelBean>()
        if (codeArray == null) {
            return list
        }

        try {
            // Example under StrokeProject: "002; 006;;999" splits into "002", " 006", "" and
            // "999". The empty piece is skipped, " 006" is trimmed to "006", and "999" has no
            // stroke branch, so the result is the labels for 002 and 006. Duplicates are kept:
            // "002;002" yields two identical labels.
            val split: List<String> = codeArray.split(";")

            for (s in split) {
                // Emptiness is tested before trimming, so a piece of only spaces passes here,
                // trims to "", matches no table and is dropped as null.
                if (s.isNotEmpty()) {
                    val riskFactorByCode = getRiskFactorByCode(s.trim())
                    riskFactorByCode?.let {
                        list.add(riskFactorByCode)
                    }
                }
            }
        } catch (e: Exception) {
            // On any exception the error is only logged and the labels collected so far are
            // returned, so the caller cannot tell a partial list from a complete one.
            LogUtils.e("getRiskFactorByCodeArray error:" + e.message)
        }

        return list

    }

    /**
     * The project comes from the cached project id here, while several other helpers read
     * DossierProjectUtil.getCurProject(). The same code can give different labels per project: "501" is
     * 吸烟史 for stroke, ACS and pulmonary edema, but 吸烟 for PAH.
     */
    fun getRiskFactorByCode(code: String?): DossierLabelBean? {

        // The project is resolved on every call, so getRiskFactorByCodeArray looks it up once for
        // each non-empty piece of its input.
        val projectId = DossierCacheUtil.getProjectId()
        val project = DossierProjectUtil.getProjectById(projectId)

        // Each known project selects exactly one table, and every table returns null for codes it
        // lacks.
        return if (project == StrokeProject) {
            getStrokeRiskFactorByCode(code)
        } else if (project == ACSProject) {
            getACSRiskFactorByCode(code)
        } else if (project == ErythremiaProject) {
            getErythremiaRiskFactorByCode(code)
        } else if (project == PulmonaryEdemaProject) {
            getPulmonaryRiskFactorByCode(code)//肺水肿共用
        } else if (project == PAHProject) {
            getPAHRiskFactorByCode(code)
        } else if (project == HypergenicProject) {
            getHypergenicRiskFactorByCode(code)
        } else if (project == BrainEdmeaProject) {
            // Brain edema shares the pulmonary-edema table, so under it "602" still reads 肺水肿家族史.
            getPulmonaryRiskFactorByCode(code)
        } else if (project == AcuteAltitudeReactionProject) {
            // Acute altitude reaction shares the same pulmonary-edema table.
            getPulmonaryRiskFactorByCode(code)
        } else {
            // An unlisted project yields null for every code, which makes getRiskFactorByCodeArray
            // return an empty list.
            return null
        }

    }

    /**
     * Maps thirty codes to labels. A when takes the first matching branch, but all thirty values
     * here are distinct, so branch order does not change results. Any other code, including null,
     * returns null.
     */
    fun getHypergenicRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_HYPERGENIC_GXY -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_GXY,
                "高血压"
            )
            CODE_RISK_FACTOR_HYPERGENIC_SMHXZT -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_SMHXZT,
                "睡眠呼吸暂停"
            )
            CODE_RISK_FACTOR_HYPERGENIC_GZDMJB -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_GZDMJB,
                "冠状动脉疾病"
            )
            CODE_RISK_FACTOR_HYPERGENIC_LZXBXZ -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_LZXBXZ,
                "镰状细胞血症"
            )
            CODE_RISK_FACTOR_HYPERGENIC_CORONARY_XJT -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_CORONARY_XJT,
                "心绞痛"
            )
            CODE_RISK_FACTOR_HYPERGENIC_TNB -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_TNB,
                " 糖尿病"
            )
            CODE_RISK_FACTOR_HYPERGENIC_HXBZD -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_HXBZD,
                "红细胞增多"
            )
            CODE_RISK_FACTOR_HYPERGENIC_FSXJM -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_FSXJM,
                "放射性角膜切除术"
            )
            CODE_RISK_FACTOR_HYPERGENIC_TIA -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_TIA,
                "既往短暂性脑缺血发作（TIA）"
            )
            CODE_RISK_FACTOR_HYPERGENIC_NXGDZL -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_NXGDZL,
                "(未破裂)脑血管动脉瘤"
            )
            CODE_RISK_FACTOR_HYPERGENIC_FP -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_FP,
                "明显超重或肥胖"
            )
            CODE_RISK_FACTOR_HYPERGENIC_NZWXBB -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_NZWXBB,
                "脑占位性病变"
            )
            CODE_RISK_FACTOR_HYPERGENIC_NXGDJMJX -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_NXGDJMJX,
                "脑血管动静脉畸形"
            )
            CODE_RISK_FACTOR_HYPERGENIC_DX -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_DX,
                "癫痫"
            )
            CODE_RISK_FACTOR_HYPERGENIC_NCZ -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_NCZ,
                "既往脑卒中"
            )
            CODE_RISK_FACTOR_HYPERGENIC_MZF -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_MZF,
                "慢阻肺"
            )
            CODE_RISK_FACTOR_HYPERGENIC_XJGS -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_XJGS,
                "心肌梗死"
            )
            CODE_RISK_FACTOR_HYPERGENIC_RC -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_RC,
                "妊娠"
            )
            CODE_RISK_FACTOR_HYPERGENIC_XLSJ -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_XLSJ,
                "心力衰竭"
            )
            CODE_RISK_FACTOR_HYPERGENIC_FDMGY -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_FDMGY,
                "肺动脉高压"
            )
            CODE_RISK_FACTOR_HYPERGENIC_DRINKING -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_DRINKING,
                "房颤或瓣膜性心脏病"
            )
            CODE_RISK_FACTOR_HYPERGENIC_XZYC -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_XZYC,
                "血脂异常"
            )
            CODE_RISK_FACTOR_HYPERGENIC_XC -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_XC,
                "哮喘"
            )
            CODE_RISK_FACTOR_HYPERGENIC_NXXWH -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_NXXWH,
                "囊性纤维化"
            )
            CODE_RISK_FACTOR_HYPERGENIC_JSJB -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_JSJB,
                "精神疾病"
            )
            CODE_RISK_FACTOR_HYPERGENIC_FSZ -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERGENIC_FSZ,
                "肺水肿"
            )
            // The last four branches reuse constants from other blocks; only their values "010",
            // "501", "502" and "601" matter to the match.
            CODE_RISK_FACTOR_PULMONARY_GXB -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_GXB,
                "冠心病"
            )
            CODE_RISK_FACTOR_XIYAN -> DossierLabelBean(
                CODE_RISK_FACTOR_XIYAN,
                "吸烟史"
            )
            CODE_RISK_FACTOR_YUNDONGQUEFA -> DossierLabelBean(
                CODE_RISK_FACTOR_YUNDONGQUEFA,
                "运动缺乏"
            )
            CODE_RISK_FACTOR_JZS -> DossierLabelBean(
                CODE_RISK_FACTOR_JZS,
                "脑卒中家族史"
            )
            else -> {

                // The explicit return leaves the function at once, with the same effect as
                // yielding null from the when.
                return null
            }
        }
    }

    /**
     * Eleven branches keyed by the stroke block's values; null or an unknown code such as "070"
     * returns null.
     */
    fun getStrokeRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_HYPERTENSIO -> DossierLabelBean(
                CODE_RISK_FACTOR_HYPERTENSIO,
                "既往脑卒中"
            )
            CODE_RISK_FACTOR_DIABETES -> DossierLabelBean(
                CODE_RISK_FACTOR_DIABETES,
                "既往短暂性脑缺血发作（TIA）"
            )
            CODE_RISK_FACTOR_JZS -> DossierLabelBean(
                CODE_RISK_FACTOR_JZS,
                "脑卒中家族史"
            )
            CODE_RISK_FACTOR_DYSLIPIDEMIA -> DossierLabelBean(
                CODE_RISK_FACTOR_DYSLIPIDEMIA,
                "高血压"
            )
            CODE_RISK_FACTOR_CORONARY_HEART_DISEASE -> DossierLabelBean(
                CODE_RISK_FACTOR_CORONARY_HEART_DISEASE,
                " 糖尿病"
            )
            CODE_RISK_FACTOR_ATRIAL_FIBRILLATION -> DossierLabelBean(
                CODE_RISK_FACTOR_ATRIAL_FIBRILLATION,
                "血脂异常"
            )
            CODE_RISK_FACTOR_SMOKE -> DossierLabelBean(
                CODE_RISK_FACTOR_SMOKE,
                "冠心病"
            )
            CODE_RISK_FACTOR_EXCESSIVE_DRINKING -> DossierLabelBean(
                CODE_RISK_FACTOR_EXCESSIVE_DRINKING,
                "房颤"
            )
            CODE_RISK_FACTOR_FAT -> DossierLabelBean(
                CODE_RISK_FACTOR_FAT,
                "明显超重或肥胖"
            )
            CODE_RISK_FACTOR_XIYAN -> DossierLabelBean(
                CODE_RISK_FACTOR_XIYAN,
                "吸烟史"
            )
            CODE_RISK_FACTOR_YUNDONGQUEFA -> DossierLabelBean(
                CODE_RISK_FACTOR_YUNDONGQUEFA,
                "运动缺乏"
            )
            else -> {

                return null
            }
        }
    }

    /**
     * Twelve ACS branches. Here the else yields null as the when's value, which the function
     * returns just like the explicit return in the other tables.
     */
    fun getACSRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_ACS_NXGB -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_NXGB,
                "脑血管病"
            )
            CODE_RISK_FACTOR_ACS_XXGB -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_XXGB,
                "心血管病"
            )
            CODE_RISK_FACTOR_ACS_HYPERTENSIO -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_HYPERTENSIO,
                "高血压"
            )
            CODE_RISK_FACTOR_ACS_DIABETES -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_DIABETES,
                "糖尿病"
            )
            CODE_RISK_FACTOR_ACS_DYSLIPIDEMIA -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_DYSLIPIDEMIA,
                "血脂异常"
            )
            CODE_RISK_FACTOR_ACS_FAT -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_FAT,
                "贫血"
            )
            CODE_RISK_FACTOR_ACS_CORONARY_HEART_DISEASE -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_CORONARY_HEART_DISEASE,
                "明显超重或肥胖"
            )
            CODE_RISK_FACTOR_ACS_MXSB -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_MXSB,
                "慢性肾病"
            )
            CODE_RISK_FACTOR_ACS_SMOKE -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_SMOKE,
                "运动缺乏"
            )
            CODE_RISK_FACTOR_ACS_ATRIAL_FIBRILLATION -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_ATRIAL_FIBRILLATION,
                "吸烟史"
            )
            CODE_RISK_FACTOR_ACS_EXCESSIVE_DRINKING -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_EXCESSIVE_DRINKING,
                "脑卒中家族史"
            )
            CODE_RISK_FACTOR_ACS_GXBJZS -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_GXBJZS,
                "冠心病家族史"
            )
            else -> {
                null
            }
        }
    }

    /**
     * Thirteen branches, the last borrowing "999" from the ACS block; any other code returns null.
     */
    fun getErythremiaRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_ERYTHREMIA_NXGB -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_NXGB,
                "脑血管疾病"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_HYPERTENSIO -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_HYPERTENSIO,
                "高血压"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_DIABETES -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_DIABETES,
                "糖尿病"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_CORONARY_HEART_DISEASE -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_CORONARY_HEART_DISEASE,
                "明显超重或肥胖"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_ATRIAL_FIBRILLATION -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_ATRIAL_FIBRILLATION,
                "吸烟史"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_GXBJZS -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_GXBJZS,
                "静脉曲张和静脉栓塞"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_MXSB -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_MXSB,
                "慢性肾病"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_SMOKE -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_SMOKE,
                "运动缺乏"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_SMHXZT -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_SMHXZT,
                "睡眠呼吸暂停"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_XTXXZB -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_XTXXZB,
                "先天性心脏病"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_GYFY -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_GYFY,
                "高原反应"
            )
            CODE_RISK_FACTOR_ERYTHREMIA_HXBZDZ -> DossierLabelBean(
                CODE_RISK_FACTOR_ERYTHREMIA_HXBZDZ,
                "红细胞增多症家族史"
            )
            CODE_RISK_FACTOR_ACS_OHTHER -> DossierLabelBean(
                CODE_RISK_FACTOR_ACS_OHTHER,
                "其他"
            )
            else -> {


                return null
            }
        }
    }

    /**
     * Eleven branches shared by three projects through getRiskFactorByCode. A code absent here,
     * such as "054", returns null even though the erythremia table maps it.
     */
    fun getPulmonaryRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_PULMONARY_NXGB -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_NXGB,
                "脑血管病"
            )
            CODE_RISK_FACTOR_PULMONARY_XC -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_XC,
                "哮喘"
            )
            CODE_RISK_FACTOR_PULMONARY_MZF -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_MZF,
                "慢阻肺"
            )
            CODE_RISK_FACTOR_PULMONARY_GXB -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_GXB,
                "冠心病"
            )
            CODE_RISK_FACTOR_PULMONARY_HYPERTENSIO -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_HYPERTENSIO,
                "高血压"
            )
            CODE_RISK_FACTOR_PULMONARY_DIABETES -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_DIABETES,
                "糖尿病"
            )
            CODE_RISK_FACTOR_PULMONARY_CORONARY_HEART_DISEASE -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_CORONARY_HEART_DISEASE,
                "明显超重或肥胖"
            )
            CODE_RISK_FACTOR_PULMONARY_SMOKE -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_SMOKE,
                "运动缺乏"
            )
            CODE_RISK_FACTOR_PULMONARY_ATRIAL_FIBRILLATION -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_ATRIAL_FIBRILLATION,
                "吸烟史"
            )
            CODE_RISK_FACTOR_PULMONARY_FSZJZS -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_FSZJZS,
                "肺水肿家族史"
            )
            CODE_RISK_FACTOR_PULMONARY_NAOSHUIZ -> DossierLabelBean(
                CODE_RISK_FACTOR_PULMONARY_NAOSHUIZ,
                "脑水肿家族史"
            )
            else -> {


                return null
            }
        }
    }

    /**
     * Fourteen PAH branches. "501" and "013" both describe smoking but carry different labels, 吸烟
     * and 吸烟史, and each comes back under its own code.
     */
    fun getPAHRiskFactorByCode(code: String?): DossierLabelBean? {
        return when (code) {
            CODE_RISK_FACTOR_PAH_XY -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_XY,
                "吸烟"
            )
            CODE_RISK_FACTOR_PAH_GXB -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_GXB,
                "冠心病"
            )
            CODE_RISK_FACTOR_PAH_GXY -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_GXY,
                "高血压"
            )
            CODE_RISK_FACTOR_PAH_HIV -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_HIV,
                "HIV感染"
            )
            CODE_RISK_FACTOR_PAH_SMHXZT -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_SMHXZT,
                "睡眠呼吸暂停（OSAS）"
            )
            CODE_RISK_FACTOR_PAH_FSXXZB -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_FSXXZB,
                "吸烟史"
            )
            CODE_RISK_FACTOR_PAH_ZSMYJB -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_ZSMYJB,
                "自身免疫疾病"
            )
            CODE_RISK_FACTOR_PAH_SJMXS -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_SJMXS,
                "深静脉血栓(DVT)"
            )
            CODE_RISK_FACTOR_PAH_MFZ -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_MFZ,
                "慢肺阻"
            )
            CODE_RISK_FACTOR_PAH_MXGY -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_MXGY,
                "慢性肝炎"
            )
            CODE_RISK_FACTOR_PAH_JZXFJB -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_JZXFJB,
                "间质性肺疾病"
            )
            CODE_RISK_FACTOR_PAH_FDMGYJZS -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_FDMGYJZS,
                "肺动脉高压家族史"
            )
            CODE_RISK_FACTOR_PAH_XTXXZB -> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_XTXXZB,
                "先天性心脏病"
            )
            CODE_RISK_FACTOR_PAH_FXSSHZ-> DossierLabelBean(
                CODE_RISK_FACTOR_PAH_FXSSHZ,
                "肺血栓栓塞症(PTE)"
            )
            else -> {
                return null
            }
        }
    }


    /**
     * Gated by getCurProject(), but the list itself comes from getMainDiagOptionList, which
     * follows the cached project id. When both name StrokeProject the result is four stroke
     * options; when both name ACSProject, four ACS options. Any project outside the gate gets a
     * new empty list.
     */
    fun getSZCloudImportedMainDiagOptionList(): ArrayList<DossierFilterItemBean> {

        val curProject = DossierProjectUtil.getCurProject()

        return if (curProject == StrokeProject) {
            getMainDiagOptionList()
        } else if (curProject == ACSProject) {
            getMainDiagOptionList()
        } else {
            ArrayList()
        }
    }

    /**
     * Chooses options from the project of the cached id. Stroke and ACS each get four entries
     * ending in "999". Pulmonary edema, PAH, brain edema and acute altitude reaction get one entry
     * each, and HypergenicProject four single-digit codes. ErythremiaProject and unknown projects
     * get an empty list.
     */
    fun getMainDiagOptionList(): ArrayList<DossierFilterItemBean> {

        val projectId = DossierCacheUtil.getProjectId()
        val project = DossierProjectUtil.getProjectById(projectId)

        return if (project == StrokeProject) {
            arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_NAOGENGSI, "脑梗死"),
                DossierFilterItemBean(CODE_MAIN_DIAG_NAOCHUXUE, "脑出血"),
                DossierFilterItemBean(CODE_MAIN_DIAG_ZHUWANGMO, "蛛网膜下腔出血"),
                DossierFilterItemBean(CODE_MAIN_DIAG_OTHER, "其他"),
            )
        } else if (project == ACSProject) {
            arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_ACS_STEMI, "STEMI"),
                DossierFilterItemBean(CODE_MAIN_DIAG_ACS_NSTEMI, "NSTEMI"),
                DossierFilterItemBean(CODE_MAIN_DIAG_ACS_UA, "UA"),
                DossierFilterItemBean(CODE_MAIN_DIAG_OTHER, "其他"),
            )
        } else if (project == ErythremiaProject) {
            return ArrayList()
        } else if (project == PulmonaryEdemaProject) {
            return arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_PULMONARY_EDEMA_1, "肺水肿")
            )
        } else if (project == PAHProject) {
            return arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_PAH_FDMGY, "肺动脉高压")
            )
        } else if (project == HypergenicProject) {
            // Same four labels as the stroke list but single-digit codes, so matching a stored
            // value to a label needs this project's own list.
            return arrayListOf(
                DossierFilterItemBean(CODE_MAIN_GGSC_NAOGENGSI, "脑梗死"),
                DossierFilterItemBean(CODE_MAIN_GGSC_NAOCHUXUE, "脑出血"),
                DossierFilterItemBean(CODE_MAIN_GGSC_ZHUWANGMO, "蛛网膜下腔出血"),
                DossierFilterItemBean(CODE_MAIN_GGSC_OTHER, "其他"),
            )
        } else if (project == BrainEdmeaProject) {
            return arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_BRAINEDMEA_T1, "高原脑水肿")
            )
        } else if (project == AcuteAltitudeReactionProject) {
            return arrayListOf(
                DossierFilterItemBean(CODE_MAIN_DIAG_ACUTEALTITUDE_T1, "急性高原反应")
            )
        } else {
            return ArrayList()
        }
    }

    /**
     * Returns a drawable id, or 0 for a null or empty code; 0 is not a valid Android resource id,
     * so callers must check it before setting a background. Under a stroke project the four stroke
     * codes get their own drawables and any other code gets the 脑梗死 one. Under every other project
     * the 脑梗死 drawable is returned whatever the code, for example for "014" under ACS.
     */
    fun getMainDiagBgRes(code: String?): Int {

        if (TextUtils.isEmpty(code)) {
            return 0
        }
        // This check uses DossierProjectUtil.isStrokeProject(), not the cached project id that
        // getMainDiagOptionList uses.
        return if (DossierProjectUtil.isStrokeProject()) {
            when (code) {
                CODE_MAIN_DIAG_NAOGENGSI -> {
                    R.drawable.do_bg_main_diag_naogengsi
                }
                CODE_MAIN_DIAG_NAOCHUXUE -> {
                    R.drawable.do_bg_main_diag_naochuxue
                }
                CODE_MAIN_DIAG_ZHUWANGMO -> {
                    R.drawable.do_bg_main_diag_zhuwangmo
                }
                CODE_MAIN_DIAG_OTHER -> {
                    R.drawable.do_bg_main_diag_other
                }
                else -> {
                    R.drawable.do_bg_main_diag_naogengsi
                }
            }
        } else {
            R.drawable.do_bg_main_diag_naogengsi
        }
    }

    /**
     * Same selection as getMainDiagBgRes, returning the do_bg_small_main_diag_* drawables, and 0
     * for a null or empty code.
     */
    fun getMainDiagSmallBgRes(code: String?): Int {

        if (TextUtils.isEmpty(code)) {
            return 0
        }
        return if (DossierProjectUtil.isStrokeProject()) {
            when (code) {
                CODE_MAIN_DIAG_NAOGENGSI -> {
                    R.drawable.do_bg_small_main_diag_naogengsi
                }
                CODE_MAIN_DIAG_NAOCHUXUE -> {
                    R.drawable.do_bg_small_main_diag_naochuxue
                }
                CODE_MAIN_DIAG_ZHUWANGMO -> {
                    R.drawable.do_bg_small_main_diag_zhuwangmo
                }
                CODE_MAIN_DIAG_OTHER -> {
                    R.drawable.do_bg_small_main_diag_other
                }
                else -> {
                    R.drawable.do_bg_small_main_diag_naogengsi
                }
            }
        } else {
            R.drawable.do_bg_small_main_diag_naogengsi
        }
    }

    /**
     * Same selection again with the *_2 small drawables; the three methods' code branches must be
     * kept in step when a diagnosis is added.
     */
    fun getMainDiagSmallBgRes2(code: String?): Int {
        if (TextUtils.isEmpty(code)) {
            return 0
        }
        return if (DossierProjectUtil.isStrokeProject()) {
            when (code) {
                CODE_MAIN_DIAG_NAOGENGSI -> {
                    R.drawable.do_bg_small_main_diag_naogengsi_2
                }
                CODE_MAIN_DIAG_NAOCHUXUE -> {
                    R.drawable.do_bg_small_main_diag_naochuxue_2
                }
                CODE_MAIN_DIAG_ZHUWANGMO -> {
                    R.drawable.do_bg_small_main_diag_zhuwangmo_2
                }
                CODE_MAIN_DIAG_OTHER -> {
                    R.drawable.do_bg_small_main_diag_other_2
                }

                else -> {
                    R.drawable.do_bg_small_main_diag_naogengsi_2
                }
            }
        } else {
            R.drawable.do_bg_small_main_diag_naogengsi_2
        }
    }

    /**
     * Old two-digit code list with no 其他 entry: StrokeProject gets "01" to "03", ACSProject "1" to
     * "3". Its replacement returns CODE_MAIN_DIAG_* values plus the "999" entry, so a caller
     * moving over receives different codes for the same labels.
     */
    @Deprecated("replace with getSZCloudImportedMainDiagOptionList")
    fun getSZCloudMainDiagOptionList(): ArrayList<DossierFilterItemBean> {
        val curProject = DossierProjectUtil.getCurProject()

        return if (curProject == StrokeProject) {
            arrayListOf(
                DossierFilterItemBean(SZCLOUD_CODE_MAIN_DIAG_NAOGENGSI, "脑梗死"),
                DossierFilterItemBean(SZCLOUD_CODE_MAIN_DIAG_NAOCHUXUE, "脑出血"),
                DossierFilterItemBean(SZCLOUD_CODE_MAIN_DIAG_ZHUWANGMO, "蛛网膜下腔出血"),
            )
        } else if (curProject == ACSProject) {
            arrayListOf(
                DossierFilterItemBean(SZCLOUD_CODE_ACS_STEMI, "STEMI"),
                DossierFilterItemBean(SZCLOUD_CODE_ACS_NSTEMI, "NSTEMI"),
                DossierFilterItemBean(SZCLOUD_CODE_ACS_UA, "UA"),
            )
        } else {
            ArrayList()
        }
    }

    /**
     * 根据code转换label
     */
    fun getMainDiaglabel(code: String?,isShort:Boolean=false): String {
        // Finds the label by scanning the cached-id option list. The loop has no break, so if two
        // options shared a value the last one would win, and no match leaves the label empty.
        val mainDiagOptionList = getMainDiagOptionList()
        val curProject = DossierProjectUtil.getCurProject()
        var label: String = ""
        // Only StrokeProject and ACSProject, taken from getCurProject(), get a label; under
        // PAHProject even a listed code such as "039" returns an empty string.
        if (curProject == StrokeProject || curProject == ACSProject) {
            for (bean: DossierFilterItemBean in mainDiagOptionList) {
                if (bean.value == code) {
                    label = bean.label
                }
            }
            // The short form keeps the first three characters of labels longer than three, unless
            // the cached project id is "P02". So "蛛网膜下腔出血" becomes "蛛网膜" and "STEMI" becomes
            // "STE", while "脑梗死", exactly three, stays whole. substring counts UTF-16 units, which
            // equals characters for these labels.
            if (isShort && label.length>3){
                if (DossierCacheUtil.getProjectId()!="P02"){
                    label=label.substring(0,3)
                }
            }
        }
        return label
    }

    /**
     * Example: getSortValueByType(2) returns "desc", while getSortValueByType(0) or
     * getSortValueByType(5) returns an empty string, which the caller receives in place of a
     * direction.
     */
    fun getSortValueByType(sortType: Int): String {
        return when (sortType) {
            DO_SORT_TYPE_ASC -> DO_SORT_VALUE_ASC
            DO_SORT_TYPE_DESC -> DO_SORT_VALUE_DESC
            else -> {
                ""
            }
        }
    }

}
