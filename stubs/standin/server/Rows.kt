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
