// Part of the stand-in for the app's servers (see StandInServer): what the record kinds that answer
// paged, ordered lists share.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun JsonObject.text(name: String): String =
    this[name]?.takeIf { it.isJsonPrimitive }?.asString ?: ""

/** Numbers by value (ages), everything else as text (the UTC times sort as text). */
internal fun compareText(a: String, b: String): Int {
    val x = a.toDoubleOrNull()
    val y = b.toDoubleOrNull()
    return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
}

/** [found] in the request's `order` ("FIELD [desc]"), the request's page of it: `{"list", "count"}`. */
internal fun orderedPage(found: List<JsonObject>, request: JsonObject): JsonObject {
    var rows = found
    val order = request.text("order").split(" ")
    if (order[0].isNotEmpty()) {
        rows = rows.sortedBy { it.text(order[0].uppercase()) }
        if (order.getOrNull(1) == "desc") rows = rows.reversed()
    }
    val size = request["size"]?.asInt ?: 10
    val number = request["number"]?.asInt ?: 1
    return JsonObject().apply {
        add("list", JsonArray().apply { rows.drop((number - 1) * size).take(size).forEach { add(it.deepCopy()) } })
        addProperty("count", rows.size.toString())
    }
}

private val UTC_TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneId.of("UTC"))

/** Today's local midnight [days] on, as the client writes UTC times. */
internal fun utcDay(days: Long): String =
    UTC_TIME.format(java.time.LocalDate.now().plusDays(days).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant())

/** Now, as the client writes UTC times. */
internal fun utcNow(): String = UTC_TIME.format(java.time.Instant.now())

/**
 * A seed file's rows (a JSON array) into [rows] by [key]; a value "@n", in the row or in an object
 * of it (e.g. formData), is the day n days from today.
 */
internal fun loadSeedRows(seed: java.io.File, rows: MutableMap<String, Any>, key: String = "UID") {
    if (!seed.isFile) return
    com.google.gson.Gson().fromJson(seed.readText(Charsets.UTF_8), JsonArray::class.java).forEach { element ->
        val row = element.asJsonObject
        (listOf(row) + row.entrySet().filter { it.value.isJsonObject }.map { it.value.asJsonObject }).forEach { obj ->
            obj.entrySet().filter { it.value.isJsonPrimitive && it.value.asString.startsWith("@") }
                .forEach { obj.addProperty(it.key, utcDay(it.value.asString.substring(1).toLong())) }
        }
        rows[row.text(key)] = row
    }
}
