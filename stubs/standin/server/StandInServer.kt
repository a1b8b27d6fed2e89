// Stand-in for the app's servers (the form server, the file server and the micro API gateway),
// which can't be had here: one small HTTP server on a loopback port. It keeps what the app sends in
// its own store and answers from it. Written from the client code's requests and answers.
//
// Data files: the server reads them from the folder named by the system property
// `standin.server.dir`, or else `stubs/standin/server` under the working directory (Maven runs the
// tests from the project's root, so that is this folder). stubs/ is compiled, not copied to the
// class path, hence the file system.
//   forms/<formId>.json  scale designs, read at start (FormDesigns): GET /SdcCore/Clever/GetFormControl
//   records/<kind>.json  records the server holds from the start (key → record), e.g. the saved
//                        scores the app's menus open by fixed id
//   dossiers.json        the dossiers of the lists, read at start (DossierRecords); one dossier's
//                        detail, save, commit, audit, time axis and report work on the same rows
//                        (DossierEntityRecords), and A00032 answers their saved form data
//                        (FORM_DATA); GET /report/<caseUid>?type= is the report page,
//                        GET /statistics/<projectId> the statistics page (A00041). A dossier
//                        waiting to be reported has REPORTED_STATUS_CSDC_CODE "2", a reported one
//                        "1"; ATTENDING_UNIT is its department
//   patients.json        the patients of "my patients", read at start (PatientRecords); A00017
//                        creates a patient there with its first in-hospital dossier. Both files
//                        hold (in project P03) the dossier and patient DossierTestActivity opens by id
//   inhospital.json      the hospital's in-hospital patients waiting for import, read at start
//                        (InHospitalRecords): A00025, A00026; a dossier's sync (A00027) reads the
//                        form data of its SOURCE_CASE_ID there
//   files/<name>         GET /FileOut/<name>; SourceHanSansSC-Regular.otf there is a copy of
//                        DejaVu Sans (a free font this machine has), not Source Han Sans
//   clever/…             the collect forms, form groups and case data (CleverForms): GET
//                        /SdcCore/Clever/GetForm, CheckFormUpdate, GetToken1; the file server's
//                        /clever-app-design/form-data/file/upload, preview and delete; A00023, A00032;
//                        the dossier screens' form groups S020 (create patient), S021 (one dossier)
//                        and S031 (one follow-up dossier)
// Other paths answer 404.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class StandInServer(
    private val gateway: MicroGateway,
    private val dir: File = File(System.getProperty("standin.server.dir") ?: "stubs/standin/server")
) {

    /** What the app has sent, per kind ("patients", "scores", …) and key. */
    val store = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()
    private val gson = Gson()
    private lateinit var http: HttpServer
    val forms = FormDesigns(File(dir, "forms"))
    private val scores = ScoreRecords(kind("scores"), forms)
    val clever = CleverForms(File(dir, "clever"), gateway, kind("dossiers"))
    val dossiers = DossierRecords(kind("dossiers"), File(dir, "dossiers.json"))
    val dossier = DossierEntityRecords(kind("dossiers"), kind("inhospital_patients"), clever) { "http://127.0.0.1:${http.address.port}" }
    val patients = PatientRecords(kind("dossier_patients"), File(dir, "patients.json"), kind("dossiers"), clever::label)
    val inHospital = InHospitalRecords(kind("inhospital_patients"), File(dir, "inhospital.json"), kind("dossiers"))

    init {
        File(dir, "records").listFiles { f -> f.name.endsWith(".json") }?.forEach { file ->
            gson.fromJson(file.readText(), JsonObject::class.java).entrySet().forEach { (key, record) ->
                kind(file.name.removeSuffix(".json"))[key] = record
            }
        }
        // the scoring tool's patient update: keeps the stData it is sent, by patient id, and puts
        // it into that patient's score records
        gateway.handle("A00013") { json ->
            val stData = gson.fromJson(gson.fromJson(json, JsonObject::class.java)["stData"].asString, JsonObject::class.java)
            kind("patients")[stData["STPatientId"]?.asString ?: stData["uid"].asString] = stData
            scores.updatePatient(stData)
            "ok"
        }
        // the scoring tool's scores: add, modify, read one (ScoreRecords)
        gateway.handle("A00005") { scores.add(it) }
        gateway.handle("A00006") { scores.modify(it) }
        gateway.handle("A00008") { scores.detail(it) }
        // the dossier lists (DossierRecords)
        gateway.handle("A00019") { dossiers.list(it) }
        gateway.handle("A00030") { dossiers.delete(it) }
        gateway.handle("A00031") { dossiers.extend(it) }
        gateway.handle("A00028") { dossiers.calendar(it) }
        // one dossier: commit, withdraw, audit; time axis; detail, reminder seen, save, in-hospital data, report (DossierEntityRecords)
        gateway.handle("A00024") { dossier.commit(it) }
        gateway.handle("A00042") { dossier.timeAxis(it) }
        gateway.handle("A00038") { dossier.detail(it) }
        gateway.handle("A00039") { dossier.reminded(it) }
        gateway.handle("A00021") { dossier.save(it) }
        gateway.handle("A00027") { dossier.inHospitalData(it) }
        gateway.handle("A00029") { dossier.report(it) }
        // the home's statistics page (DossierEntityRecords)
        gateway.handle("A00041") { dossier.statistics(it) }
        // reporting to the platform: login, reported count and upload (DossierEntityRecords)
        gateway.handle("A00037") { dossier.platformLogin(it) }
        gateway.handle("A00036") { dossier.reportPlatform(it) }
        // the dossier entry: my patients, create patient (PatientRecords)
        gateway.handle("A00015") { patients.homeCounts(it) }
        gateway.handle("A00016") { patients.list(it) }
        gateway.handle("A00018") { patients.detail(it) }
        gateway.handle("A00017") { patients.create(it) }
        // in-hospital patients waiting for import, import check (InHospitalRecords)
        gateway.handle("A00025") { inHospital.list(it) }
        gateway.handle("A00026") { inHospital.importCheck(it) }
    }

    fun kind(name: String): ConcurrentHashMap<String, Any> = store.getOrPut(name) { ConcurrentHashMap() }

    /** Starts on the loopback port given (0: any free one) and returns the server's address. */
    fun start(port: Int): String {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/MicroApi/Post") { respond(it, gateway.answer(form(it))) }
        http.createContext("/SdcCore/Clever/GetFormControl") {
            if (it.requestURI.path != "/SdcCore/Clever/GetFormControl") notFound(it)
            else respond(it, gson.toJson(forms.formControl(query(it)["formId"])))
        }
        http.createContext("/SdcCore/Clever/GetForm") { respond(it, gson.toJson(clever.getForm(query(it)))) }
        http.createContext("/SdcCore/Clever/CheckFormUpdate") { respond(it, gson.toJson(clever.checkFormUpdate(query(it)))) }
        http.createContext("/SdcCore/Clever/GetToken1") { respond(it, gson.toJson(clever.token(query(it)))) }
        http.createContext("/clever-app-design/form-data/file/") { exchange ->
            val headers = mapOf("username" to exchange.requestHeaders.getFirst("username"), "_sessionId" to exchange.requestHeaders.getFirst("_sessionId"))
            when (exchange.requestURI.path.removePrefix("/clever-app-design/form-data/file/")) {
                "upload" -> respond(exchange, gson.toJson(clever.upload(headers,
                    exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestBody.readBytes())))
                "delete" -> respond(exchange, gson.toJson(clever.delete(headers, String(exchange.requestBody.readBytes(), Charsets.UTF_8))))
                "preview" -> clever.files[query(exchange)["fileName"] ?: ""]
                    ?.let { respond(exchange, it, "application/octet-stream") } ?: notFound(exchange)
                else -> notFound(exchange)
            }
        }
        http.createContext("/FileOut/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/FileOut/")
            val file = File(dir, "files/$name")
            if (name.isEmpty() || name.contains('/') || name.startsWith(".") || !file.isFile) notFound(exchange)
            else respond(exchange, file.readBytes(), "application/octet-stream")
        }
        http.createContext("/report/") { exchange ->
            dossier.page(exchange.requestURI.path.removePrefix("/report/"), query(exchange)["type"] ?: "")
                ?.let { respond(exchange, it, "text/html; charset=utf-8") } ?: notFound(exchange)
        }
        http.createContext("/statistics/") { exchange ->
            respond(exchange, dossier.statisticsPage(exchange.requestURI.path.removePrefix("/statistics/")), "text/html; charset=utf-8")
        }
        http.createContext("/") { notFound(it) }
        http.executor = Executors.newCachedThreadPool { Thread(it, "stand-in server").apply { isDaemon = true } }
        http.start()
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() = http.stop(0)

    private fun form(exchange: HttpExchange): Map<String, String> =
        String(exchange.requestBody.readBytes(), Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun respond(exchange: HttpExchange, body: String, type: String = "application/json; charset=utf-8") =
        respond(exchange, body.toByteArray(Charsets.UTF_8), type)

    private fun respond(exchange: HttpExchange, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun notFound(exchange: HttpExchange) {
        exchange.sendResponseHeaders(404, -1)
        exchange.close()
    }
}
