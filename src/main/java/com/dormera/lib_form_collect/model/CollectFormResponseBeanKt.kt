/*
 * Treats a response as empty when either of its two fields is null.
 */
@file:JvmName("CollectFormResponseBeanKt")

package com.dormera.lib_form_collect.model

fun CollectFormResponseBean.isEmpty(): Boolean =
    formdata == null || formcontorldata == null
