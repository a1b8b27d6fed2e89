package com.dormera.lib_dossier.entity.model.response

// 主要工作流列表的响应数据
class CaseInfo {
    /**
     * Every field is a nullable String defaulting to null, so a key missing from a response reads
     * as null.
     */
    var CreatorID: String? = null //注册医生HCP编码
    var CreatorName: String? = null //注册医生HCP姓名
    /**
     * Dates and times stay raw strings; parse before comparing or sorting.
     */
    var CreateTime: String? = null //注册日期时间
    var Case_ID: String? = null //工作流主键
    var Visit_ID: String? = null //住院号，患者住院号
    var Patient_ID: String? = null //患者ID，唯一识别患者号
    var Name: String? = null //患者姓名
    var Episode_ID: String? = null //住院次数，为门诊号则为空
    /**
     * Only meaningful with Age_Units; "3" in months is three months, not three years.
     */
    var Age: String? = null //年龄值
    var Age_Units: String? = null //年龄单位，岁、月、天
    var ID_Number: String? = null //身份证件号码（身份证号、护照等）
    var Source_Case_ID: String? = null //病历主键，来源于病案查询时用于下传数据的主键key
    var Nationality_Code: String? = null //国籍代码 NATION_CODE
    var Nationality_Name: String? = null //国籍名称
    var ID_Type_Code: String? = null //证件类型
    var ID_Type_Name: String? = null //证件类型名称
    var Sex_Code: String? = null //性别代码 SEX_CODE  1：男；2：女
    var Sex_Name: String? = null //性别名称
    var Birth_Date: String? = null //出生日期
    var RiskScale_Code: String? = null //冠心病风险评估字典
    var RiskScale_Name: String? = null //冠心病风险评估名称
    var Remind_Code: String? = null //自动识别选项 REMIND_CODE，存储除冠心病评估外的信息
    /**
     * Status is text, so compare against "0", "1", "2" or "5", not numbers.
     */
    var Status: String? = null //工作流状态  0：患者信息待完善(图标绿色)；1：患者信息已完善(图标变灰色)；2：患者信息待完善（图标变黄色）；情况5：登记超时（图标红色）

    //疑难危重患者信息
    var Risk_Factor: String? = null
    var Risk_Factor_Code: String? = null
    var Risk_Factor_Name: String? = null

    var ProjectID: String? = null //项目代码
    var Type: String? = null //1：为二级卒中患者入组
    var Match_Code: String? = null
    var Source: String? = null
    var SystemID: String? = null
    var UID: String? = null
    var EntityID: String? = null
    var UUCODE: String? = null
    var UUNAME: String? = null
    var Separation_Time: String? = null

    var Inquiry_Start_Time: String? = null //问诊开始时间

    //出院转归随访
    var Follow_Visit_Name: String? = null
    var Follow_Visit_Scheduled_Time: String? = null

    //绿色通道PCI
    var Procedure_Code: String? = null //术式_代码
    var Procedure_Name: String? = null //术式_名称
    /**
     * When this is "1", ID_Number and the ID type fields may be null.
     */
    var ID_Presence: String? = null //证件是否提供, 1：为不提供
    var AdmissionDate: String? = null //入院时间

    var Diagnosis_Code: String? = null //诊断代码

    var Diagnosis_Name: String? = null //诊断名称

    var Source_Type: String? = null //源信息标识，0为门诊数据，1为住院数据
    var Health_Care_Facility: String? = null //就诊机构
    var Reported_Status_CSDC_Code: String? = null //上报状态码值
    var MS_Risk_Factor_Code: String? = null //危险因素码值
    var MS_Risk_Factor_Name: String? = null //危险因素名称
}
