package com.dormera.lib_dossier.bedside.model

/**
 * 存储类型         0未上报、1已上报
 */
const val DO_ENTITY_TYPE_NO_REPORT = 0
/**
 * Report states and entity types share the value 1, so a raw int needs context to be read.
 */
const val DO_ENTITY_TYPE_REPORT = 1

/**
 * 实体类型         1 基线、2 随访
 */
const val DO_ENTITY_TYPE_BASELINE = 1
const val DO_ENTITY_TYPE_FOLLOWUP = 2

/**
 * 显示类别 0 实体  1任务
 */
const val DO_ENTITY_SHOW_TYPE_ENTITY = 0
const val DO_ENTITY_SHOW_TYPE_TASK = 1


@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_ALL = -100
@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_UN_COMPLETE = 0
@Deprecated("过时")
const val DOSSIER_STROKE_ENTITY_STATUS_COMPLETED = 2
