/*
 * Pairs an arbitrary non-null value with a form item; both fields can be reassigned.
 */
package com.dormera.lib_form_collect.model

import com.dormera.lib_scoring_tool.model.FormItemBean

class FCBackUpBean(var data: Any,var itemBean: FormItemBean)
