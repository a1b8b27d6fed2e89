package com.dormera.lib_scoring_tool.model

/**
 * An image a control shows, read from a design desc written as `*{"url":…,"desc":…}`.
 */
class ImageFormDescModel {
    var url: String? = null
    var desc: String? = null
}
