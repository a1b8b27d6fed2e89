/*
 * Holds a scoring form's numeric id and display name, compared and hashed by both fields together.
 */
package com.dormera.scoringtool.model

data class ScoreFromBean(var formId: Int,
                         var name: String) {
    override fun toString(): String {
        // Name comes first, then the id, so (7716, "BI评分") prints as BI评分#7716.
        return "$name#$formId"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ScoreFromBean) return false

        if (formId != other.formId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = formId
        result = 31 * result + name.hashCode()
        return result
    }
}
