// Part of the stand-in for the app's servers (see StandInServer): the micro API codes that work on
// one dossier. Written from the client's requests (DossierEntityRepository, the audit and time-axis
// view models) and its CaseInfo / EntityCommitResponseData models, not from the real server. It
// works on the dossier rows of DossierRecords (same store, by UID).
//
//   A00024 commit: {account, uuCode, caseUid, status, operationReason}: the steps the dossier
//     screen offers. "2" commits (from 0 or -1), commits again (from 4) or undoes a passed audit
//     (from 3), "0" withdraws a commit (from 2), "3"/"4" pass or fail the audit of a committed
//     dossier (the opinion is kept as AUDIT_OPINION); other steps are refused (Err/Msg). An
//     in-hospital dossier (TYPE "1") without ID_NUMBER or ADMISSIONDATE fails the data check: a
//     commit is refused with the errors in Msg, a passing audit is left as it is and answered
//     {"upErrInfo": {"FELData": "a<br />b", …}}; otherwise {"caseInfo": {CaseInfo of the row}}.
//   A00042 time axis: {account, uuCode, caseUid, projectID, systemID} -> a flat object computed
//     from the times saved in the row's FORM_DATA (form 8222's onset_time, arrival_time,
//     needle_time, puncture_time, recanal_time; UTC as the form writes them): each time present
//     under its milestone label, local "yyyy-MM-dd HH:mm"; "ZKD" true when an onset and an arrival
//     time are there, and then the intervals ODT, ONT, DNT, OPT, DPT, DRT in whole minutes as
//     strings (absent when a time is missing); "<label>Err" for a milestone earlier than the onset.
//   A00038 detail: {account, uuCode, caseUid, formGroup, systemID} -> {caseInfo (with what the card
//     and its info popup read: Diagnosis_Name, Procedure_Name, CreatorName, Source), formData (the
//     row's FORM_DATA: identifier → value), operationReason (the audit opinion), remind_Code (the
//     row's REMIND_CODE, "1" while the filled-in data of an imported dossier has not been shown,
//     else "0"), formStates (the row's FORM_STATES: formId → state)}
//   A00039 reminder seen: {account, uuCode, caseUid} -> the row's REMIND_CODE, now "0"
//   A00021 save: {account, uuCode, caseUid, systemID, formInfo: "{\"formInfo\":[{formId, formState,
//     formData: "<JSON>"}]}"} -> the row's data and states take the forms sent, EDITTIME is now;
//     answers {CaseInfo}
//   A00027 in-hospital data: {…, source_Type, source_CASE_ID, caseUid} -> {"data": {"<formId>":
//     {identifier: value}}}: the formData of the in-hospital patient (InHospitalRecords) whose
//     Source_Case_ID is the row's SOURCE_CASE_ID, split into the forms of the dossier's group
//     (SYSTEMID + "1") by their items (a dossier without one is refused)
//   A00029 report: {…, systemID, caseUid, type "R01"|"R03"|"R04"} -> {"url": "<server>/report/<caseUid>?type=…"},
//     a page the server serves (page()) with the dossier's name and its form data
//   A00041 statistics: {uucode, pid} -> the raw text (not JSON) "<server>/statistics/<pid>", a page the
//     server serves (statisticsPage()): the project's dossiers counted per system and status
//   A00037 report-platform login: {uNickName, userPass} -> {UTToken, UNickName}; an empty name or
//     password is refused
//   A00036, told apart by its keys: count {projectID, systemID, paras: "{Reported_Status_CSDC_Code_M,
//     …}"} -> {count: "N"} of the rows with that reported status; upload {uNickName, uuCode,
//     userToken (from A00037), acEdition, caseUids: "u1,u2"} -> "success,fail": a dossier whose
//     audit passed (STATUS "3") is marked reported (REPORTED_STATUS_CSDC_CODE "1"), others fail
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

class DossierEntityRecords(
    private val rows: ConcurrentHashMap<String, Any>,
    private val inHospital: Map<String, Any>,
    private val clever: CleverForms,
    private val address: () -> String
) {

    private val gson = Gson()
    private val minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /** The row's upper-case keys under CaseInfo's names (Sex_Name the row's or its SEX_CODE's label, Diagnosis_Name its DIAGNOSIS_CODE's). */
    private val caseInfoNames = listOf(
        "UID", "ENTITYID" to "EntityID", "CASE_ID" to "Case_ID", "NAME" to "Name", "SEX_CODE" to "Sex_Code",
        "AGE" to "Age", "ID_NUMBER" to "ID_Number", "STATUS" to "Status", "PROJECTID" to "ProjectID",
        "SYSTEMID" to "SystemID", "TYPE" to "Type", "EPISODE_ID" to "Episode_ID", "ADMISSIONDATE" to "AdmissionDate",
        "DIAGNOSIS_CODE" to "Diagnosis_Code", "CREATETIME" to "CreateTime", "FOLLOW_VISIT_NAME" to "Follow_Visit_Name",
        "OPERATIONNAME" to "Procedure_Name", "CREATORNAME" to "CreatorName", "SOURCE" to "Source"
    ).map { if (it is String) it to it else it as Pair<*, *> }

    /** The saved times: form item → milestone label. */
    private val milestones = linkedMapOf(
        "onset_time" to "发病时间", "arrival_time" to "到院时间", "needle_time" to "溶栓时间",
        "puncture_time" to "穿刺时间", "recanal_time" to "再通时间"
    )

    /** A00024. */
    fun commit(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val row = row(request.text("caseUid"))
        val status = request.text("status")
        synchronized(row) {
            val old = row.text("STATUS")
            val allowed = when (status) {
                "2" -> old in listOf("0", "-1", "4", "3", "")
                "0" -> old == "2"
                "3", "4" -> old == "2"
                else -> false
            }
            if (!allowed) throw MicroGateway.GatewayException("4090", "档案当前状态不能执行此操作")
            if ((status == "2" || status == "3") && row.text("TYPE") == "1") {
                val errors = listOfNotNull(
                    "身份证号未填写".takeIf { row.text("ID_NUMBER").isEmpty() },
                    "入院时间未填写".takeIf { row.text("ADMISSIONDATE").isEmpty() }
                )
                if (errors.isNotEmpty() && status == "2") throw MicroGateway.GatewayException("4220", errors.joinToString("，"))
                if (errors.isNotEmpty()) return JsonObject().apply {
                    add("upErrInfo", JsonObject().apply {
                        addProperty("FELData", errors.joinToString("<br />") + "<br />ID为：" + row.text("UID"))
                        addProperty("FELErrCode", "1")
                        addProperty("Age_Units", "")
                    })
                }
            }
            row.addProperty("STATUS", status)
            if (status == "3" || status == "4") row.addProperty("AUDIT_OPINION", request.text("operationReason"))
            return JsonObject().apply { add("caseInfo", caseInfo(row)) }
        }
    }

    /** A00042. */
    fun timeAxis(json: String): JsonObject {
        val row = row(gson.fromJson(json, JsonObject::class.java).text("caseUid"))
        val times = synchronized(row) { milestones.keys.mapNotNull { key ->
            row.obj("FORM_DATA").text(key).takeIf { it.isNotEmpty() }
                ?.let { key to LocalDateTime.ofInstant(Instant.parse(it), ZoneId.systemDefault()) }
        }.toMap() }
        val answer = JsonObject()
        times.forEach { (key, time) ->
            val label = milestones.getValue(key)
            answer.addProperty(label, minute.format(time))
            if (times["onset_time"]?.isAfter(time) == true) answer.addProperty(label + "Err", "${label}早于发病时间")
        }
        val onset = times["onset_time"]
        val arrival = times["arrival_time"]
        answer.addProperty("ZKD", onset != null && arrival != null)
        fun interval(key: String, from: LocalDateTime?, to: LocalDateTime?) {
            if (from != null && to != null) answer.addProperty(key, Duration.between(from, to).toMinutes().toString())
        }
        interval("ODT", onset, arrival)
        interval("ONT", onset, times["needle_time"])
        interval("DNT", arrival, times["needle_time"])
        interval("OPT", onset, times["puncture_time"])
        interval("DPT", arrival, times["puncture_time"])
        interval("DRT", arrival, times["recanal_time"])
        return answer
    }

    /** A00038. */
    fun detail(json: String): JsonObject {
        val row = row(gson.fromJson(json, JsonObject::class.java).text("caseUid"))
        synchronized(row) {
            return JsonObject().apply {
                add("caseInfo", caseInfo(row))
                add("formData", row.obj("FORM_DATA").deepCopy())
                addProperty("operationReason", row.text("AUDIT_OPINION"))
                addProperty("remind_Code", row.text("REMIND_CODE").ifEmpty { "0" })
                add("formStates", row.obj("FORM_STATES").deepCopy())
            }
        }
    }

    /** A00039. */
    fun reminded(json: String): String {
        val row = row(gson.fromJson(json, JsonObject::class.java).text("caseUid"))
        row.addProperty("REMIND_CODE", "0")
        return row.text("REMIND_CODE")
    }

    /** A00021. */
    fun save(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val row = row(request.text("caseUid"))
        val forms = gson.fromJson(request.text("formInfo"), JsonObject::class.java)["formInfo"].asJsonArray
        synchronized(row) {
            forms.map { it.asJsonObject }.forEach { form ->
                val data = gson.fromJson(form.text("formData").ifEmpty { "{}" }, JsonObject::class.java)
                data.entrySet().forEach { (key, value) -> row.obj("FORM_DATA").add(key, value) }
                row.obj("FORM_STATES").addProperty(form.text("formId"), form.text("formState"))
            }
            row.addProperty("EDITTIME", utcNow())
            return caseInfo(row)
        }
    }

    /** A00027. */
    fun inHospitalData(json: String): JsonObject {
        val row = row(gson.fromJson(json, JsonObject::class.java).text("caseUid"))
        val patient = inHospital[row.text("SOURCE_CASE_ID")] as? JsonObject
            ?: throw MicroGateway.GatewayException("4041", "未找到住院病例")
        val data = JsonObject()
        clever.group(row.text("SYSTEMID") + "1").forEach { formId ->
            clever.formPart(formId, patient.getAsJsonObject("formData")).takeIf { it.size() > 0 }?.let { data.add(formId, it) }
        }
        return JsonObject().apply { add("data", data) }
    }

    /** A00029. */
    fun report(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        row(request.text("caseUid"))
        return JsonObject().apply { addProperty("url", "${address()}/report/${request.text("caseUid")}?type=${request.text("type")}") }
    }

    /** The report page of A00029's address: the dossier's name, the report type and its form data. */
    fun page(caseUid: String, type: String): String? {
        val row = rows[caseUid] as? JsonObject ?: return null
        val items = row.obj("FORM_DATA").entrySet().joinToString("") { (k, v) -> "<tr><td>$k</td><td>${if (v.isJsonPrimitive) v.asString else v}</td></tr>" }
        val title = "${row.text("NAME")} ${mapOf("R01" to "病例报告", "R03" to "超声报告", "R04" to "慢病报告")[type] ?: type}"
        return "<html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>${row.text("NAME")}</h1><p>$type</p><table>$items</table></body></html>"
    }

    /** A00041: the client reads the answer's text as the address. */
    fun statistics(json: String): MicroGateway.Text =
        MicroGateway.Text("${address()}/statistics/${gson.fromJson(json, JsonObject::class.java).text("pid")}")

    /** The statistics page of A00041's address: the project's dossiers per system and status. */
    fun statisticsPage(projectId: String): String {
        val statuses = mapOf("-1" to "未开始", "0" to "未提交", "2" to "已提交", "3" to "审核通过", "4" to "审核未通过")
        val counts = rows.values.filterIsInstance<JsonObject>().filter { it.text("PROJECTID") == projectId }
            .groupingBy { it.text("SYSTEMID") to it.text("STATUS") }.eachCount().toSortedMap(compareBy({ it.first }, { it.second }))
        val items = counts.entries.joinToString("") { (key, count) ->
            "<tr><td>${key.first}</td><td>${statuses[key.second] ?: key.second}</td><td>$count</td></tr>"
        }
        return "<html><head><meta charset=\"utf-8\"><title>统计分析 $projectId</title></head>" +
            "<body><h1>统计分析</h1><p>$projectId</p><table>$items</table></body></html>"
    }

    private val tokens = ConcurrentHashMap.newKeySet<String>()

    /** A00037. */
    fun platformLogin(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val name = request.text("uNickName")
        if (name.isEmpty() || request.text("userPass").isEmpty()) throw MicroGateway.GatewayException("4010", "用户名或密码错误")
        val token = "UT-$name-${tokens.size + 1}"
        tokens += token
        return JsonObject().apply { addProperty("UTToken", token); addProperty("UNickName", name) }
    }

    /** A00036: the reported count, or the upload when caseUids is sent. */
    fun reportPlatform(json: String): Any {
        val request = gson.fromJson(json, JsonObject::class.java)
        if (!request.has("caseUids")) {
            val paras = request.text("paras").takeIf { it.isNotBlank() }?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
            val status = paras.text("Reported_Status_CSDC_Code_M")
            val count = rows.values.filterIsInstance<JsonObject>().count {
                it.text("SYSTEMID") == request.text("systemID") && it.text("PROJECTID") == request.text("projectID") &&
                    it.text("REPORTED_STATUS_CSDC_CODE") == status
            }
            return JsonObject().apply { addProperty("count", count.toString()) }
        }
        if (request.text("userToken") !in tokens) throw MicroGateway.GatewayException("4011", "上报平台登录已失效")
        var success = 0
        var fail = 0
        request.text("caseUids").split(",").filter { it.isNotBlank() }.forEach { uid ->
            val row = rows[uid] as? JsonObject
            val passed = row != null && synchronized(row) {
                (row.text("STATUS") == "3").also { if (it) row.addProperty("REPORTED_STATUS_CSDC_CODE", "1") }
            }
            if (passed) success++ else fail++
        }
        return "$success,$fail"
    }

    private fun JsonObject.obj(name: String): JsonObject =
        this[name]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(name, it) }

    private fun caseInfo(row: JsonObject) = JsonObject().apply {
        caseInfoNames.forEach { (from, to) -> if (row.has(from as String)) add(to as String, row[from].deepCopy()) }
        addProperty("Sex_Name", row.text("SEX_NAME").ifEmpty { clever.label("fchr_sex", row.text("SEX_CODE")) })
        addProperty("Diagnosis_Name", clever.label("main_diag", row.text("DIAGNOSIS_CODE")))
    }

    private fun row(uid: String): JsonObject =
        rows[uid] as? JsonObject ?: throw MicroGateway.GatewayException("4040", "未找到档案")

    private fun JsonObject.text(name: String): String =
        this[name]?.takeIf { it.isJsonPrimitive }?.asString ?: ""
}
