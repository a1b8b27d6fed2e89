/*
 * Mutable data class for values read from a card. cardType must be given, and every text field
 * defaults to an empty string.
 */
package com.dormera.lib_dossier.ocr.model

data class ReadCardResultBean(
    var cardType : Int,
    // 证件号码
    var idCardNumber : String = "",
    // 姓名
    var name : String = "",
    // 性别
    var sex : String = "",
    // 年龄
    var age : String = "",
    // 民族
    var ethnic : String = ""
)
