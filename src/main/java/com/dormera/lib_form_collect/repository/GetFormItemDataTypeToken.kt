/*
 * Declares a private Gson type token for a map from string keys to any values.
 */
package com.dormera.lib_form_collect.repository

import com.google.gson.reflect.TypeToken

private class GetFormItemDataTypeToken : TypeToken<HashMap<String, Any>>()
