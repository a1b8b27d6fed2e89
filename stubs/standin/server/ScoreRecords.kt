// Part of the stand-in for the app's servers (see StandInServer): the scoring tool's score records,
// behind the micro API codes A00005 (add), A00006 (modify) and A00008 (detail). Written from the
// client's requests (ScoreViewModel, ScoreDetailViewModel) and its ScoreResponseData model.
//
// A record is the ScoreResponseData the client reads back:
//   {"stData": {STData…, "STEntityId", "STReportId", "STTime": "yyyy/MM/dd HH:mm:ss"},
//    "formData": {"<identifier>": "<value>", …, "score": "<total>"}, "caseId": "…", "STTime": "…"}
// kept by entityId and formId.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class ScoreRecords(private val records: ConcurrentHashMap<String, Any>, private val forms: FormDesigns) {

    private val gson = Gson()
    private val reports = AtomicLong()

    /**
     * A00005: `{"account", "saCode", "uuCode", "stData": "<STData JSON>", "formData": "<JSON>",
     * "score"}`. The entityId is the stData's STEntityId when the client sent one, a new one
     * otherwise; so is the patient id (STPatientId, which A00013 finds the record by); the report
     * id is always new, and STTime is the client's or now.
     */
    fun add(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val stData = embedded(request, "stData") ?: throw MicroGateway.GatewayException("4000", "缺少评分数据")
        val formId = stData.text("STFormId").ifEmpty { throw MicroGateway.GatewayException("4000", "缺少量表ID") }
        val entityId = stData.text("STEntityId").ifEmpty { UUID.randomUUID().toString().replace("-", "") }
        val time = stData.text("STTime").ifEmpty { SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date()) }
        stData.addProperty("STEntityId", entityId)
        if (stData.text("STPatientId").isEmpty()) stData.addProperty("STPatientId", UUID.randomUUID().toString().replace("-", ""))
        stData.addProperty("STReportId", SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + "%04d".format(reports.incrementAndGet() % 10000))
        stData.addProperty("STTime", time)
        val record = JsonObject().apply {
            add("stData", stData)
            add("formData", scored(formId, request))
            addProperty("caseId", stData.text("STCaseId"))
            addProperty("STTime", time)
        }
        records[key(entityId, formId)] = record
        return record.deepCopy()
    }

    /** A00006: `{"entityId", "formId", "formData": "<JSON>", "score", "account", "saCode"}`. */
    fun modify(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val record = find(request)
        synchronized(record) { record.add("formData", scored(request.text("formId"), request)) }
        return record.deepCopy()
    }

    /** A00008: `{"entityId", "formId", "account", "saCode"}`. */
    fun detail(json: String): JsonObject = find(gson.fromJson(json, JsonObject::class.java)).deepCopy()

    /**
     * A00013's patient fields go into the records of that patient (same non-empty STPatientId), so
     * a report read again after the patient was edited shows the edit.
     */
    fun updatePatient(patient: JsonObject) {
        val patientId = patient.text("STPatientId").ifEmpty { return }
        records.values.filterIsInstance<JsonObject>().forEach { record ->
            synchronized(record) {
                val stData = record.getAsJsonObject("stData")
                if (stData.text("STPatientId") != patientId) return@forEach
                PATIENT_FIELDS.filter { patient.has(it) }.forEach { stData.add(it, patient[it]) }
            }
        }
    }

    private fun find(request: JsonObject): JsonObject =
        records[key(request.text("entityId"), request.text("formId"))] as? JsonObject
            ?: throw MicroGateway.GatewayException("4040", "未找到评分记录")

    /** The request's formData with the request's score as "score" and the graded results filled. */
    private fun scored(formId: String, request: JsonObject): JsonObject {
        val formData = embedded(request, "formData") ?: throw MicroGateway.GatewayException("4000", "缺少评分数据")
        request.text("score").takeIf { it.isNotEmpty() }?.let { formData.addProperty("score", it) }
        forms.grade(formId, formData)
        return formData
    }

    private fun key(entityId: String, formId: String) = "$entityId/$formId"

    /** A field the client sends as a JSON string (an object is taken too); blank or missing: null. */
    private fun embedded(request: JsonObject, name: String): JsonObject? {
        val value: JsonElement = request[name] ?: return null
        return when {
            value.isJsonObject -> value.asJsonObject
            value.isJsonPrimitive && value.asString.isNotBlank() -> gson.fromJson(value.asString, JsonObject::class.java)
            else -> null
        }
    }

    private fun JsonObject.text(name: String): String =
        this[name]?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    companion object {
        /** What A00013 sends of a patient, besides STPatientId. */
        val PATIENT_FIELDS = listOf(
            "uid", "STPersonUid", "STAName", "STASex", "STACard", "STABarthDate", "STAAge",
            "STMarriage", "STOccup", "STEducation", "STCaseSource"
        )
    }
}
