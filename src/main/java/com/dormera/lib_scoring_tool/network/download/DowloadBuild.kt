/*
 * Supplies the download builder with a caller-provided Android Context.
 */
package com.dormera.lib_scoring_tool.network.download

import android.content.Context

class DowloadBuild(val cxt: Context) : IDowloadBuild() {
    override val context: Context
        get() = cxt
}
