// Part of the stand-in for the app's servers (see StandInServer): the hospital's in-hospital
// patients that wait for import into a dossier (lib_dossier's szcloud_import). Written from the
// client's requests (DossierSZCloudImportRepository, the paras DossierInHospitalPatientListViewModel
// builds) and its SZCouldPatientListInnerData / GetInHospitalImportCheckResponseData models, not
// from the real server.
//
// A patient is {Source_Case_ID, Separation_Time ("" while in hospital), formData: {name, fchr_sex,
// id_number, episode_id, hospitalized_date, age: {magnitude, units}, "_custom_group_主要诊断":
// {main_diag}}}, kept by Source_Case_ID; the formData is what the create-patient form is filled
// with. Rows are seeded from inhospital.json beside this file; a date there written "@n" is today's
// local midnight n days on, in the client's UTC pattern. A patient is imported when a dossier of
// the request's project and system has its Source_Case_ID (A00017 keeps it as SOURCE_CASE_ID).
//
//   A00025 list: {projectID, systemID, size, number (from 1), paras: "<JSON>" or "", order, listType
//     "02" waiting | "03" imported} -> {"data": {"list": [{group (the listType), Source_Case_ID,
//     Separation_Time, formData}], "count": "N"}} by Source_Case_ID. paras: type "1" discharged
//     only; RYSJ1/RYSJ2 (admission) or CYSJ1/CYSJ2 (discharge) local days "yyyy-MM-dd", both ends
//     in; SFZH id_number, str1 episode_id, CZWXYS main_diag equal. SSZL and CYKBMC are not applied.
//   A00026 import check: {projectID, systemID, episode_ID, admissionDate} -> {caseCreat: "yes"
//     when a dossier of that project and system has that EPISODE_ID (no import), else "no"}
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap

class InHospitalRecords(
    private val rows: ConcurrentHashMap<String, Any>,
    seed: File,
    private val dossiers: ConcurrentHashMap<String, Any>
) {

    private val gson = Gson()

    init {
        loadSeedRows(seed, rows, "Source_Case_ID")
    }

    /** A00025. */
    fun list(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val paras = request.text("paras").takeIf { it.isNotBlank() }
            ?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        val imported = own(request).map { it.text("SOURCE_CASE_ID") }.toSet()
        val group = if (request.text("listType") == "03") "03" else "02"
        val found = rows.values.filterIsInstance<JsonObject>().filter {
            (it.text("Source_Case_ID") in imported) == (group == "03") &&
                paras.entrySet().all { (key, value) -> matches(it, key, value.asString) }
        }.sortedBy { it.text("Source_Case_ID") }.map { it.deepCopy().apply { addProperty("group", group) } }
        return JsonObject().apply { add("data", orderedPage(found, request)) }
    }

    /** A00026. */
    fun importCheck(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val created = own(request).any { it.text("EPISODE_ID") == request.text("episode_ID") }
        return JsonObject().apply { addProperty("caseCreat", if (created) "yes" else "no") }
    }

    /** The dossiers of the request's project and system. */
    private fun own(request: JsonObject) = dossiers.values.filterIsInstance<JsonObject>().filter {
        it.text("PROJECTID") == request.text("projectID") && it.text("SYSTEMID") == request.text("systemID")
    }

    private fun matches(row: JsonObject, key: String, value: String): Boolean {
        val form = row.getAsJsonObject("formData") ?: JsonObject()
        fun day(utc: String) = if (utc.isEmpty()) "" else Instant.parse(utc).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        val admitted = day(form.text("hospitalized_date"))
        val discharged = day(row.text("Separation_Time"))
        return when (key) {
            "type" -> value != "1" || discharged.isNotEmpty()
            "RYSJ1" -> admitted.isNotEmpty() && admitted >= value
            "RYSJ2" -> admitted.isNotEmpty() && admitted <= value
            "CYSJ1" -> discharged.isNotEmpty() && discharged >= value
            "CYSJ2" -> discharged.isNotEmpty() && discharged <= value
            "SFZH" -> form.text("id_number") == value
            "str1" -> form.text("episode_id") == value
            "CZWXYS" -> form.getAsJsonObject("_custom_group_主要诊断")?.text("main_diag") == value
            else -> true
        }
    }
}
