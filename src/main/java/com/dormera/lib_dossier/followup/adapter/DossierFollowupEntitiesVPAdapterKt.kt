package com.dormera.lib_dossier.followup.adapter

//随访实体类页面容器

/**
 * 实体类未开始
 */
const val DOSSIER_FOLLOWUP_ENTITIES_UN_START = 0
/**
 * 实体类未完成
 */
const val DOSSIER_FOLLOWUP_ENTITIES_UN_COMPLETE = 1
/**
 * 实体类已完成
 */
const val DOSSIER_FOLLOWUP_ENTITIES_COMMIT = 2
/**
 * 实体类已逾期
 */
const val DOSSIER_FOLLOWUP_ENTITIES_BE_OVERDUE = 3
