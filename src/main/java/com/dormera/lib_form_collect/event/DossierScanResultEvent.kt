package com.dormera.lib_form_collect.event

/**
 * 卷宗扫描结果事件
 */
class DossierScanResultEvent(val result: String)
