// Part of the stand-in for the app's servers (see StandInServer): the patients behind lib_dossier's
// "my patients" list. Written from the client's request (DossierPatientRepository.getPatientList,
// the paras DossierMyPatientViewModel and DossierPatientSearchViewModel build) and its
// DossierPatientBean model, not from the real server.
//
// A patient is a DossierPatientBean row (UID, PATIENT_ID, NAME, SEX_NAME, ID_NUMBER, AGE,
// CREATETIME, …) kept by UID, plus SEX_CODE, PROJECTID and SYSTEMIDS (the systems its dossiers are
// in, ";"-separated). Rows are seeded from patients.json beside this file; a date there written
// "@n" is today's local midnight n days on, in the client's UTC pattern.
//
//   A00016 list: {projectID, size, number (from 1), paras: "<JSON>" or "", order: "CREATETIME asc|desc" or ""}
//     -> {"list": {"list": [...], "count": "N"}}. paras: Sex_Code_M equal, Age_R / CreateTime_R
//     [min, max] (an end may be ""), SystemID_S any of the patient's systems, Name_L contains,
//     ID_Number_M equal.
//   A00015 home counts: {projectID} -> {caseCount (in-hospital dossiers), upLoadCaseCount (those
//     waiting to be reported, REPORTED_STATUS_CSDC_CODE "2"), patinetCount, followupCount0
//     (follow-ups not started), upLoadFollowupCount (follow-ups waiting to be reported),
//     followupCountAll}, all text, counted from the stores.
//   A00018 detail: {patientUid, projectID} -> {"personInfo": {Name, Sex_Name, Age, Nationality_Name,
//     ID_Number, Patient_ID, Tel_No}, "caseList": [...], "followupList": [...]}: the patient's
//     dossiers of DossierRecords (same name and project; TYPE "1" in-hospital, "2" follow-up) in
//     the client's BedsideEntity names.
//   A00017 create: {account, uuCode, uuName, uName, projectID, systemID (in-hospital), formData:
//     "<JSON>" (the create form's items: name, fchr_sex, id_number, birth_date, age {magnitude,
//     units}, nationality, episode_id, hospitalized_date, "_custom_group_主要诊断": {main_diag}),
//     source_Type, source_Case_ID, Separation_Time, Attending_Unit} -> {entityId, patientUid,
//     caseUid}: a new patient (UID PN001, PN002, …; sex and nationality names from the options of
//     the collect forms) and its first in-hospital dossier in DossierRecords (UID BN001, …; TYPE
//     "1", STATUS "0", waiting to be reported, ATTENDING_UNIT the request's Attending_Unit, the form
//     data as its FORM_DATA, the source case kept as SOURCE_TYPE, SOURCE_CASE_ID, SEPARATION_TIME;
//     with a source case REMIND_CODE "1": A00038 tells the dossier screen its data was filled in).
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PatientRecords(
    private val rows: ConcurrentHashMap<String, Any>,
    seed: File,
    private val dossiers: ConcurrentHashMap<String, Any>,
    private val label: (identifier: String, value: String) -> String
) {

    private val gson = Gson()

    /** The last list request's JSON, for tests of what the client sends. */
    @Volatile
    var lastListRequest: JsonObject? = null

    private val created = AtomicInteger()

    init {
        loadSeedRows(seed, rows)
    }


    /** A00016. */
    fun list(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        lastListRequest = request
        val paras = request.text("paras").takeIf { it.isNotBlank() }
            ?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        val found = rows.values.filterIsInstance<JsonObject>().filter {
            it.text("PROJECTID") == request.text("projectID") &&
                paras.entrySet().all { (key, value) -> matches(it, key, value) }
        }
        return JsonObject().apply { add("list", orderedPage(found, request)) }
    }

    /** A00017. */
    fun create(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val form = gson.fromJson(request.text("formData").ifEmpty { "{}" }, JsonObject::class.java)
        val age = form["age"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val n = "%03d".format(created.incrementAndGet())
        val now = utcNow()
        fun JsonObject.put(key: String, value: String?) { if (!value.isNullOrEmpty()) addProperty(key, value) }
        val patient = JsonObject().apply {
            put("UID", "PN$n"); put("PATIENT_ID", "HN$n"); put("PROJECTID", request.text("projectID"))
            put("SYSTEMIDS", request.text("systemID")); put("NAME", form.text("name")); put("SEX_CODE", form.text("fchr_sex"))
            put("SEX_NAME", label("fchr_sex", form.text("fchr_sex"))); put("AGE", age.text("magnitude").ifEmpty { form.text("age") })
            put("AGE_UNITS", age.text("units")); put("ID_NUMBER", form.text("id_number")); put("BIRTH_DATE", form.text("birth_date"))
            put("NATIONALITY_CODE", form.text("nationality")); put("NATIONALITY_NAME", label("nationality", form.text("nationality")))
            put("CREATORNAME", request.text("uName")); put("CREATETIME", now)
        }
        val dossier = JsonObject().apply {
            put("UID", "BN$n"); put("ENTITYID", "EN$n"); put("CASE_ID", "CN$n"); put("PATIENT_ID", "HN$n")
            put("PROJECTID", request.text("projectID")); put("SYSTEMID", request.text("systemID")); put("TYPE", "1")
            listOf("NAME", "SEX_CODE", "SEX_NAME", "AGE", "ID_NUMBER", "BIRTH_DATE").forEach { put(it, patient.text(it)) }
            put("STATUS", "0"); put("CREATETIME", now); put("EPISODE_ID", form.text("episode_id"))
            put("ADMISSIONDATE", form.text("hospitalized_date"))
            put("DIAGNOSIS_CODE", form.getAsJsonObject("_custom_group_主要诊断")?.text("main_diag"))
            put("SOURCE_TYPE", request.text("source_Type")); put("SOURCE_CASE_ID", request.text("source_Case_ID"))
            put("SEPARATION_TIME", request.text("Separation_Time")); put("UUCODE", request.text("uuCode"))
            put("UUNAME", request.text("uuName")); put("CREATORNAME", request.text("uName"))
            put("REPORTED_STATUS_CSDC_CODE", "2"); put("ATTENDING_UNIT", request.text("Attending_Unit")); put("EDITTIME", now)
            if (request.text("source_Case_ID").isNotEmpty()) put("REMIND_CODE", "1")
            add("FORM_DATA", form)
        }
        dossiers[dossier.text("UID")] = dossier
        rows[patient.text("UID")] = patient
        return JsonObject().apply {
            addProperty("entityId", dossier.text("ENTITYID"))
            addProperty("patientUid", patient.text("UID"))
            addProperty("caseUid", dossier.text("UID"))
        }
    }

    /** A00015. */
    fun homeCounts(json: String): JsonObject {
        val project = gson.fromJson(json, JsonObject::class.java).text("projectID")
        val own = dossiers.values.filterIsInstance<JsonObject>().filter { it.text("PROJECTID") == project }
        val followups = own.filter { it.text("TYPE") == "2" }
        return JsonObject().apply {
            addProperty("caseCount", own.count { it.text("TYPE") == "1" }.toString())
            addProperty("upLoadCaseCount", own.count { it.text("TYPE") == "1" && it.text("REPORTED_STATUS_CSDC_CODE") == "2" }.toString())
            addProperty("patinetCount", rows.values.filterIsInstance<JsonObject>().count { it.text("PROJECTID") == project }.toString())
            addProperty("followupCount0", followups.count { it.text("STATUS") == "-1" }.toString())
            addProperty("upLoadFollowupCount", followups.count { it.text("REPORTED_STATUS_CSDC_CODE") == "2" }.toString())
            addProperty("followupCountAll", followups.size.toString())
        }
    }

    /** A00018. */
    fun detail(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val patient = rows[request.text("patientUid")] as? JsonObject
            ?: throw MicroGateway.GatewayException("4040", "未找到患者")
        val own = dossiers.values.filterIsInstance<JsonObject>().filter {
            it.text("NAME") == patient.text("NAME") && it.text("PROJECTID") == request.text("projectID")
        }.sortedBy { it.text("UID") }
        fun entities(type: String) = JsonArray().apply {
            own.filter { it.text("TYPE") == type }.forEach { row ->
                add(JsonObject().apply {
                    row.entrySet().filter { it.value.isJsonPrimitive }
                        .forEach { (key, value) -> addProperty(ENTITY_NAMES[key] ?: key, value.asString) }
                })
            }
        }
        return JsonObject().apply {
            add("personInfo", JsonObject().apply {
                addProperty("Name", patient.text("NAME"))
                addProperty("Sex_Name", patient.text("SEX_NAME"))
                addProperty("Age", patient.text("AGE"))
                addProperty("Nationality_Name", patient.text("NATIONALITY_NAME"))
                addProperty("ID_Number", patient.text("ID_NUMBER"))
                addProperty("Patient_ID", patient.text("PATIENT_ID"))
                addProperty("Tel_No", patient.text("TEL_NO"))
            })
            add("caseList", entities("1"))
            add("followupList", entities("2"))
        }
    }

    private companion object {
        /** The client's BedsideEntity names by the stored (upper-case) names. */
        val ENTITY_NAMES = listOf(
            "Diagnosis_Code", "Diagnosis_Name", "Episode_ID", "AdmissionDate", "UID", "Age", "Birth_Date", "Sex_Code",
            "Sex_Name", "EntityID", "SystemID", "Case_ID", "Patient_ID", "ProjectID", "Name", "Status", "Source",
            "CreateTime", "Risk_Factor", "Separation_Time", "Follow_Visit_Name", "Source_Case_ID", "Source_Type",
            "IS_OverTime_Code", "Follow_Visit_Time", "Validity_End_DateTime", "Validity_Start_DateTime", "Inquiry_Start_Time"
        ).associateBy { it.uppercase() }
    }

    private fun matches(row: JsonObject, key: String, value: JsonElement): Boolean = when (key) {
        "Sex_Code_M" -> row.text("SEX_CODE") == value.asString
        "ID_Number_M" -> row.text("ID_NUMBER") == value.asString
        "Name_L" -> row.text("NAME").contains(value.asString)
        "SystemID_S" -> value.asJsonArray.any { it.asString in row.text("SYSTEMIDS").split(";") }
        "Age_R", "CreateTime_R" -> {
            val field = row.text(key.removeSuffix("_R").uppercase())
            val (min, max) = value.asJsonArray.map { it.asString }
            (min.isEmpty() || compareText(field, min) >= 0) && (max.isEmpty() || compareText(field, max) <= 0)
        }
        else -> true
    }
}
