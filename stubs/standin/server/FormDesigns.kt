// Part of the stand-in for the app's servers (see StandInServer): the form server's scale designs.
// It reads one JSON file per form, `<formId>.json`, from a folder on the file system and answers
// GetFormControl from them. Written from the client's code (FormHelper, ItemFormDesignHelper,
// ScoreDataHelper and the form rules), not from the real server.
//
// File shape:
//   {"edition": "1.0",
//    "grades": {"<result identifier>": [{"min": 0, "max": 4, "value": "1"}, …]},
//    "controls": [FormDesignData, …]}
// `controls` is sent as is (as a JSON string) in GetFormControl's `data`, so each control is in the
// client's FormDesignData shape, with `privateAttr` a JSON string of FormDesignAttr. Parents come
// before their children: `item` (the form's title), `item_2` (the questions' root), `item_3` (the
// results' root). `grades` is this stand-in's own: how it fills a result item from the total score
// (the first range holding the total wins; no `max` means no upper bound).
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

class FormDesigns(folder: File) {

    class Design(val edition: String, val controls: JsonArray, val grades: JsonObject)

    private val gson = Gson()

    /** The designs by formId, as read at start. A folder that is missing gives none. */
    val designs: Map<String, Design> = (folder.listFiles { f -> f.name.endsWith(".json") } ?: emptyArray())
        .sortedBy { it.name }
        .associate { file ->
            val json = gson.fromJson(file.readText(Charsets.UTF_8), JsonObject::class.java)
            file.name.removeSuffix(".json") to Design(
                json["edition"]?.asString ?: "1.0",
                json.getAsJsonArray("controls") ?: JsonArray(),
                json.getAsJsonObject("grades") ?: JsonObject()
            )
        }

    /**
     * GetFormControl's answer. `data` is the design list as a JSON string. The client keeps the
     * design it has when the edition it sent equals this one, but it still needs a non-null
     * `data` to go on (FormHelper), so the list is always sent.
     */
    fun formControl(formId: String?): Map<String, String?> {
        val design = designs[formId ?: ""]
            ?: return linkedMapOf("code" to "NOT_FOUND", "message" to "未找到表单 ${formId ?: ""}", "edition" to null, "data" to null)
        return linkedMapOf("code" to "OK", "message" to "", "edition" to design.edition, "data" to gson.toJson(design.controls))
    }

    /**
     * Fills the result items this form grades from the total score in [formData] ("score"), in
     * place. The client sends each result item as a "#identifier#" placeholder; without a total, or
     * with no range holding it, the item is left as sent.
     */
    fun grade(formId: String, formData: JsonObject) {
        val design = designs[formId] ?: return
        val total = formData["score"]?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: return
        for ((identifier, ranges) in design.grades.entrySet()) {
            val range = ranges.asJsonArray.map { it.asJsonObject }.firstOrNull {
                total >= (it["min"]?.asInt ?: Int.MIN_VALUE) && total <= (it["max"]?.asInt ?: Int.MAX_VALUE)
            } ?: continue
            formData.addProperty(identifier, range["value"].asString)
        }
    }
}
