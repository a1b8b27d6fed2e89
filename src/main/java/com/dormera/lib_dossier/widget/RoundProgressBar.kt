/*
 * Draws a circular progress indicator: a light full ring, a blue arc that starts at the top and
 * runs clockwise in proportion to progress, and the value as a centered percentage.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills with the progress (0 to 100) and shows it as a percentage in its middle.
 */
class RoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var progress: Int = 0
        set(value) {
            // Clamps out-of-range values before redrawing: 130 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8 * density
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF1E6FE8")
        textAlign = Paint.Align.CENTER
        textSize = 24 * density
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke width keeps the thick ring inside the view's bounds.
        val inset = ring.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        ring.color = Color.parseColor("#FFE6ECF5")
        canvas.drawArc(bounds, 0f, 360f, false, ring)
        ring.color = Color.parseColor("#FF1E6FE8")
        // The arc sweeps 3.6 degrees per percent, starting from -90 degrees (the top). For
        // example, a progress of 25 sweeps 90 degrees and ends at the right side.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, ring)
        // Moving the baseline by half of ascent plus descent centers the text vertically.
        canvas.drawText("$progress%", width / 2f, height / 2f - (text.ascent() + text.descent()) / 2, text)
    }
}
