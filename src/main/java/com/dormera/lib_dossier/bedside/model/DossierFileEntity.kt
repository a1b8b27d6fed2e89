package com.dormera.lib_dossier.bedside.model

/**
 * Holds a file's name, size and type; only the name is immutable.
 */
data class DossierFileEntity(val fileName: String, // 资源名称
                             var fileSize: Long, // 文件大小
                             var fileType: String)
