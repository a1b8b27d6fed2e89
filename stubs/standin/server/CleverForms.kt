// Part of the stand-in for the app's servers (see StandInServer): the collect-form server and the
// file server of lib_form_collect, and its two micro API codes. Written from the client's requests
// and answers (FormApiService, FormRepository and its collectors), not from the real servers.
//
// Data files, in clever/ beside this file:
//   <formId>.json  a form: {"edition": "1.0", "formdata": {FormData}, "formcontorldata": [FormDesignData…]}.
//                  GetForm sends the whole file as a JSON string in `data`; a control's
//                  `privateAttr` may be written as an object here and is sent as the JSON string
//                  the client parses.
//   groups.json    {"<formGroup>": "<formId>;<formId>…"}: A00023's answer, by form group. The
//                  dossier screens' groups are a system id and "0" (create patient: S020 →
//                  8656) or "1" (one dossier: S021 → 8222, whose data A00038 answers, with the
//                  stroke times the time axis reads, and 8228, the file-upload form: formName
//                  "文件上传" with a dv-multimedia control; a follow-up dossier: S031 → 8230, the
//                  follow-up visit, and 8213, the Spetzler grade of an AVM)
// A00032 answers a case's saved data of one form from the dossier's FORM_DATA (DossierRecords'
// rows, by caseUid): the entries that are the form's items or its custom groups.
// Files sent to upload are kept in memory by stored name.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class CleverForms(private val folder: File, gateway: MicroGateway, dossiers: Map<String, Any>) {

    private val gson = Gson()
    private fun read(name: String): JsonObject =
        File(folder, name).takeIf { it.isFile }?.let { gson.fromJson(it.readText(Charsets.UTF_8), JsonObject::class.java) } ?: JsonObject()

    /** The forms by formId, as read at start, each with its privateAttr objects made strings. */
    val forms: Map<String, JsonObject> = (folder.listFiles { f -> f.name.matches(Regex("\\d+\\.json")) } ?: emptyArray())
        .associate { file ->
            val form = gson.fromJson(file.readText(Charsets.UTF_8), JsonObject::class.java)
            form.getAsJsonArray("formcontorldata")?.forEach { control ->
                val attr = control.asJsonObject["privateAttr"]
                if (attr != null && attr.isJsonObject) control.asJsonObject.addProperty("privateAttr", attr.toString())
            }
            file.name.removeSuffix(".json") to form
        }
    private val groups = read("groups.json")

    /** Session ids handed out by GetToken1, with their user. */
    val sessions = ConcurrentHashMap<String, String>()
    /** Uploaded files by stored name. */
    val files = ConcurrentHashMap<String, ByteArray>()

    init {
        // A00023: the form ids of a form group, ';'-joined
        gateway.handle("A00023") { json ->
            val group = gson.fromJson(json, JsonObject::class.java)["formGroup"]?.asString ?: ""
            mapOf("caseFormId" to (groups[group]?.asString ?: ""))
        }
        // A00032: a case's saved data of one form, by identifier (empty when none is kept)
        gateway.handle("A00032") { json ->
            val request = gson.fromJson(json, JsonObject::class.java)
            val dossier = dossiers[request["caseUid"]?.asString ?: ""] as? JsonObject
            val saved = dossier?.let { synchronized(it) { it.getAsJsonObject("FORM_DATA")?.deepCopy() } } ?: JsonObject()
            formPart(request["formId"]?.asString ?: "", saved)
        }
    }

    /** The form ids of [group]. */
    fun group(group: String): List<String> = (groups[group]?.asString ?: "").split(";").filter { it.isNotEmpty() }

    /** Of [data] (identifier → value), the entries that are items of form [formId] or its custom groups ("_custom_group_<name>"). */
    fun formPart(formId: String, data: JsonObject): JsonObject {
        val keys = forms[formId]?.getAsJsonArray("formcontorldata")?.flatMap { control ->
            listOfNotNull(control.asJsonObject["identifier"]?.asString, control.asJsonObject["customGroup"]?.asString?.let { "_custom_group_$it" })
        }?.toSet() ?: emptySet()
        return JsonObject().apply { data.entrySet().filter { it.key in keys }.forEach { (key, value) -> add(key, value.deepCopy()) } }
    }

    private fun edition(formId: String) = forms[formId]?.get("edition")?.asString ?: "1.0"

    /** The label of option [value] of the controls named [identifier] in any form; [value] itself when none has it. */
    fun label(identifier: String, value: String): String = forms.values.asSequence()
        .flatMap { form -> form.getAsJsonArray("formcontorldata")?.map { it.asJsonObject } ?: emptyList() }
        .filter { it["identifier"]?.asString == identifier && it["privateAttr"] != null }
        .flatMap { gson.fromJson(it["privateAttr"].asString, JsonObject::class.java).getAsJsonArray("options") ?: emptyList() }
        .map { it.asJsonObject }.firstOrNull { it["value"]?.asString == value }?.get("label")?.asString ?: value

    /** GetForm: the design, or no data when the client's edition is already the current one. */
    fun getForm(query: Map<String, String>): Map<String, String?> {
        val formId = query["formId"] ?: ""
        val form = forms[formId] ?: return linkedMapOf("code" to "NOT_FOUND", "message" to "未找到表单 $formId")
        val edition = edition(formId)
        val data = if (query["edition"] == edition) "" else form.toString()
        return linkedMapOf("code" to "OK", "message" to "", "edition" to edition, "data" to data)
    }

    /** CheckFormUpdate: of the ';'-joined ids and editions sent, the ids whose edition differs. */
    fun checkFormUpdate(query: Map<String, String>): Map<String, String> {
        val ids = (query["formId"] ?: "").split(";")
        val editions = (query["edition"] ?: "").split(";")
        val stale = ids.filterIndexed { i, id -> id.isNotEmpty() && forms.containsKey(id) && editions.getOrNull(i) != edition(id) }
        return linkedMapOf("code" to "OK", "message" to "", "data" to gson.toJson(mapOf("formId" to stale.joinToString(";"))))
    }

    /** GetToken1: a new session for the user, with no envelope. */
    fun token(query: Map<String, String>): Map<String, String> {
        val user = query["username"] ?: ""
        val session = UUID.randomUUID().toString().replace("-", "")
        sessions[session] = user
        return mapOf("_sessionId" to session, "username" to user)
    }

    private fun signedIn(headers: Map<String, String?>) =
        headers["_sessionId"]?.let { sessions[it] } != null && sessions[headers["_sessionId"]] == headers["username"]

    /** upload: keeps each part named "files" under "<32 hex digits><its file name>" (the dossier's file list drops the first 32 characters). */
    fun upload(headers: Map<String, String?>, contentType: String, body: ByteArray): Map<String, Any?> {
        if (!signedIn(headers)) return mapOf("code" to "UNAUTHORIZED", "message" to "会话无效")
        val results = multipart(contentType, body).filter { it.first == "files" }.map { (_, fileName, bytes) ->
            val stored = UUID.randomUUID().toString().replace("-", "") + fileName
            files[stored] = bytes
            mapOf("data" to stored, "message" to "", "name" to stored, "success" to true)
        }
        return mapOf("code" to "OK", "message" to "",
            "data" to mapOf("sum" to results.size, "successCount" to results.size, "failCount" to 0, "results" to results))
    }

    /** delete: the body is the stored name. */
    fun delete(headers: Map<String, String?>, name: String): Map<String, String> = when {
        !signedIn(headers) -> mapOf("code" to "UNAUTHORIZED", "message" to "会话无效")
        files.remove(name.trim().trim('"')) == null -> mapOf("code" to "NOT_FOUND", "message" to "文件不存在")
        else -> mapOf("code" to "OK", "message" to "", "data" to "")
    }

    /** The parts of a multipart/form-data body: (field name, file name, bytes). */
    private fun multipart(contentType: String, body: ByteArray): List<Triple<String, String, ByteArray>> {
        val boundary = ("--" + contentType.substringAfter("boundary=", "").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val text = String(body, Charsets.ISO_8859_1)
        val marker = String(boundary, Charsets.ISO_8859_1)
        return text.split(marker).drop(1).filter { !it.startsWith("--") }.mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            Triple(name, fileName, content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}
