/*
 * Declares a private Gson type token for the form-id response bean.
 */
package com.dormera.lib_form_collect.repository

import com.google.gson.reflect.TypeToken
import com.dormera.lib_form_collect.model.FCGetFormResponseBean

private class GetFormIdsTypeToken : TypeToken<FCGetFormResponseBean>()
