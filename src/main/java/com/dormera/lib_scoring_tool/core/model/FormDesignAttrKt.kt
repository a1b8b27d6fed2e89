package com.dormera.lib_scoring_tool.core.model

//行政区划
const val FORM_DATA_SET_NAME_ADDRESS = "行政区划"
