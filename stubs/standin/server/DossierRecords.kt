// Part of the stand-in for the app's servers (see StandInServer): the dossiers behind the micro API
// codes of lib_dossier's lists. Written from the client's requests (DossierEntityRepository,
// DossierFollowupRepository and the paras the list view models build) and its DossierStrokeEntity
// model, not from the real server.
//
// A dossier is a DossierStrokeEntity row (UID, NAME, SEX_CODE, AGE, STATUS, TYPE "1" baseline /
// "2" follow-up task, SYSTEMID, PROJECTID, CREATETIME, …) kept by UID, plus CLINICIAN_NAME (the
// follow-up's doctor, for "my patients"). Rows are seeded from dossiers.json beside this file; a
// date there written "@n" is today's local midnight n days on, in the client's UTC pattern.
//
//   A00019 list: {systemID, projectID, size, number (from 1), paras: "<JSON>", order: "FIELD asc|desc"}
//     -> {"data": {"list": [...], "count": "N"}}. A paras key names its field (upper case) and its
//     test by its suffix: _M equal, _L contains, _R [min, max] (an end may be ""), _U one of a
//     list, _UU any of a list within a ";" list; Operation_S "1": has an OPERATIONNAME;
//     caseUPType_S 1|2 (the report lists): TYPE "1" in-hospital / "2" follow-up. Attending_Unit_M
//     (the user's department) is the row's ATTENDING_UNIT, not applied when empty. Other _S keys
//     are not applied. An empty Name_L or ID_Number_M is refused. The rows' EDITTIME (the last
//     save) is what the default sort "EditTime desc" orders by.
//   A00030 delete: {caseUid}
//   A00031 extend: {caseUid, validity_end_datetime}: the task's new end, no longer overdue; Msg
//     tells the new end day
//   A00028 calendar: {systemID, projectID, scheduled_Time: "[from, to]"} -> the tasks not started
//     per day from..to: {"data": {"list": [{"Validity_Start_DateTime", "Count"}]}}
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap

class DossierRecords(private val rows: ConcurrentHashMap<String, Any>, seed: File) {

    private val gson = Gson()

    /** The last list request's JSON, for tests of what the client sends. */
    @Volatile
    var lastListRequest: JsonObject? = null

    init {
        loadSeedRows(seed, rows)
    }

    /** Today's local midnight [days] on, as the client writes UTC times. */
    fun day(days: Long): String = utcDay(days)

    /** A00019. */
    fun list(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        lastListRequest = request
        val paras = request.text("paras").takeIf { it.isNotBlank() }
            ?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        for (key in listOf("Name_L", "ID_Number_M")) {
            if (paras.has(key) && paras.text(key).isBlank()) throw MicroGateway.GatewayException("4000", "请输入姓名或身份证号")
        }
        val found = dossiers().filter {
            it.text("SYSTEMID") == request.text("systemID") && it.text("PROJECTID") == request.text("projectID") &&
                paras.entrySet().all { (key, value) -> matches(it, key, value) }
        }
        return JsonObject().apply { add("data", orderedPage(found, request)) }
    }

    /** A00030. */
    fun delete(json: String): JsonObject {
        rows.remove(gson.fromJson(json, JsonObject::class.java).text("caseUid"))
            ?: throw MicroGateway.GatewayException("4040", "未找到档案")
        return JsonObject()
    }

    /** A00031: the client sends the new end without its "Z". */
    fun extend(json: String): MicroGateway.Answer {
        val request = gson.fromJson(json, JsonObject::class.java)
        val row = rows[request.text("caseUid")] as? JsonObject ?: throw MicroGateway.GatewayException("4040", "未找到档案")
        synchronized(row) {
            row.addProperty("VALIDITY_END_DATETIME", request.text("validity_end_datetime").removeSuffix("Z") + "Z")
            row.addProperty("IS_OVERTIME_CODE", "2")
        }
        val end = Instant.parse(row.text("VALIDITY_END_DATETIME")).atZone(ZoneId.systemDefault()).toLocalDate()
        return MicroGateway.Answer("已延期至$end", JsonObject())
    }

    /** A00028: the not started tasks of each day from the first day to the end of the last. */
    fun calendar(json: String): JsonObject {
        val request = gson.fromJson(json, JsonObject::class.java)
        val range = gson.fromJson(request.text("scheduled_Time"), Array<String>::class.java)
        val from = Instant.parse(range[0])
        val to = Instant.parse(range[1]).plusSeconds(86400)
        val days = dossiers().filter {
            it.text("SYSTEMID") == request.text("systemID") && it.text("PROJECTID") == request.text("projectID") &&
                it.text("STATUS") == "-1" && it.text("VALIDITY_START_DATETIME").isNotEmpty() &&
                Instant.parse(it.text("VALIDITY_START_DATETIME")).let { start -> !start.isBefore(from) && start.isBefore(to) }
        }.groupBy { Instant.parse(it.text("VALIDITY_START_DATETIME")).atZone(ZoneId.systemDefault()).toLocalDate() }
        return JsonObject().apply {
            add("data", JsonObject().apply {
                add("list", JsonArray().apply {
                    days.toSortedMap().values.forEach { tasks ->
                        add(JsonObject().apply {
                            addProperty("Validity_Start_DateTime", tasks[0].text("VALIDITY_START_DATETIME"))
                            addProperty("Count", tasks.size.toString())
                        })
                    }
                })
            })
        }
    }

    private fun dossiers(): List<JsonObject> = rows.values.filterIsInstance<JsonObject>()

    /** Whether [row] passes the paras entry [key] = [value]. */
    private fun matches(row: JsonObject, key: String, value: JsonElement): Boolean {
        val suffix = key.substringAfterLast('_')
        val field = row.text(key.substringBeforeLast('_').uppercase())
        return when {
            key == "Attending_Unit_M" -> value.asString.isEmpty() || field == value.asString
            key == "caseUPType_S" -> row.text("TYPE") == value.asString
            suffix == "M" -> field == value.asString
            suffix == "L" -> field.contains(value.asString)
            suffix == "R" -> {
                val (min, max) = value.asJsonArray.map { it.asString }
                (min.isEmpty() || compareText(field, min) >= 0) && (max.isEmpty() || compareText(field, max) <= 0)
            }
            suffix == "U" -> value.asJsonArray.any { it.asString == field }
            suffix == "UU" -> value.asJsonArray.any { it.asString in field.split(";") }
            key == "Operation_S" -> value.asString != "1" || row.text("OPERATIONNAME").isNotEmpty()
            else -> true
        }
    }
}
