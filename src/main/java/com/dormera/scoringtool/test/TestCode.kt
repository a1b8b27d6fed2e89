/*
 * Builds a map that mixes a plain string with a DataValueWithUnit object, then logs the map's Gson
 * JSON.
 */
package com.dormera.scoringtool.test

import android.util.Log
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit

object TestCode {

    fun testMultiTypeMapToJson(){
        val map = hashMapOf<String, Any>()
        map["name"] = "jeck"
        val dataValueWithUnit = DataValueWithUnit()
        dataValueWithUnit.magnitude = "57"
        dataValueWithUnit.units = "岁"
        // The map's value type is Any so that values of different types can share it.
        map["age"] = dataValueWithUnit
        Log.d("TestCode","testMultiTypeMapToJson:"+Gson().toJson(map))
    }

}
