/*
 * Moves the seven string arguments of the form-items screen between an Android Bundle and a typed
 * object. toBundle writes each field under a key spelled like its property, and fromBundle reads
 * the same keys back, so the key strings in both methods must stay identical for a round trip to
 * succeed. fromBundle has no defaults: every key must be present with a non-null value, and the
 * first one that fails stops parsing with an IllegalArgumentException.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * As a data class, equality, hashing and copy cover all seven fields, and every field is non-null,
 * so a caller cannot omit an argument.
 */
data class FormItemsFragmentArgs(
    val formId: String,
    val parentId: String,
    val title: String,
    val userJson: String,
    val caseUid: String,
    val systemID: String,
    val projectId: String
) : NavArgs {
    /**
     * Each call builds a new Bundle, so changes a caller makes to it never reach this object; the
     * puts are independent because every key is distinct.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("formId", this.formId)
        result.putString("parentId", this.parentId)
        result.putString("title", this.title)
        result.putString("userJson", this.userJson)
        result.putString("caseUid", this.caseUid)
        result.putString("systemID", this.systemID)
        result.putString("projectId", this.projectId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FormItemsFragmentArgs {
            // The class loader is set before any read so the bundle unparcels its contents with
            // the loader that loaded this class.
            bundle.classLoader = FormItemsFragmentArgs::class.java.classLoader
            val formId : String
            // containsKey splits two failures: an absent key takes the else branch ("missing"),
            // while a key stored with null passes this check and fails at the elvis ("marked as
            // non-null"); the remaining six arguments repeat this pattern.
            if (bundle.containsKey("formId")) {
                formId = bundle.getString("formId")
                    ?: throw IllegalArgumentException("Argument \"formId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"formId\" is missing and does not have an android:defaultValue")
            }
            val parentId : String
            if (bundle.containsKey("parentId")) {
                parentId = bundle.getString("parentId")
                    ?: throw IllegalArgumentException("Argument \"parentId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"parentId\" is missing and does not have an android:defaultValue")
            }
            val title : String
            if (bundle.containsKey("title")) {
                title = bundle.getString("title")
                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val userJson : String
            if (bundle.containsKey("userJson")) {
                userJson = bundle.getString("userJson")
                    ?: throw IllegalArgumentException("Argument \"userJson\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"userJson\" is missing and does not have an android:defaultValue")
            }
            val caseUid : String
            if (bundle.containsKey("caseUid")) {
                caseUid = bundle.getString("caseUid")
                    ?: throw IllegalArgumentException("Argument \"caseUid\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"caseUid\" is missing and does not have an android:defaultValue")
            }
            val systemID : String
            if (bundle.containsKey("systemID")) {
                systemID = bundle.getString("systemID")
                    ?: throw IllegalArgumentException("Argument \"systemID\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"systemID\" is missing and does not have an android:defaultValue")
            }
            val projectId : String
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getString("projectId")
                    ?: throw IllegalArgumentException("Argument \"projectId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            // This line runs only when all seven reads succeed, and the argument order must match
            // the constructor, since every parameter is a String and a swapped pair would still
            // compile.
            return FormItemsFragmentArgs(formId, parentId, title, userJson, caseUid, systemID, projectId)
        }
    }
}
