/*
 * Card type and sex code constants; JvmName keeps the Java class ReadCardResultBeanKt, not
 * ReadCardResultBeanKtKt.
 */
@file:JvmName("ReadCardResultBeanKt")

package com.dormera.lib_dossier.ocr.model

//身份证类型
const val CARD_TYPE_ID_CARD = 0
//医保卡类型
const val CARD_TYPE_YI_BAO = 1

//性别
const val CARD_SEX_NONE = ""

const val CARD_SEX_MEN = "1"

const val CARD_SEX_WOMEN = "2"
