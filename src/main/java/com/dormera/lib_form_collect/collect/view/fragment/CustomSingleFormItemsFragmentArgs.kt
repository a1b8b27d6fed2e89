/*
 * Carries the three navigation arguments of the item list fragment and converts them to and from a
 * Bundle under the keys "formId", "parentId" and "title". toBundle writes every field, and
 * fromBundle requires every key to be present with a non-null value, so a round trip yields an
 * equal instance. A missing key and a null value throw IllegalArgumentException with different
 * messages.
 */
package com.dormera.lib_form_collect.collect.view.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class CustomSingleFormItemsFragmentArgs(val formId: String, val parentId: String, val title: String) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("formId", this.formId)
    result.putString("parentId", this.parentId)
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CustomSingleFormItemsFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = CustomSingleFormItemsFragmentArgs::class.java.classLoader
      val __formId : String
      // containsKey separates a key that is absent from one stored as null, so each case gets its
      // own error message.
      if (bundle.containsKey("formId")) {
        __formId = bundle.getString("formId")
            ?: throw IllegalArgumentException("Argument \"formId\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"formId\" is missing and does not have an android:defaultValue")
      }
      val __parentId : String
      if (bundle.containsKey("parentId")) {
        __parentId = bundle.getString("parentId")
            ?: throw IllegalArgumentException("Argument \"parentId\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"parentId\" is missing and does not have an android:defaultValue")
      }
      val __title : String
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
            ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      // Argument order matches the constructor: formId, parentId, title.
      return CustomSingleFormItemsFragmentArgs(__formId, __parentId, __title)
    }
  }
}
