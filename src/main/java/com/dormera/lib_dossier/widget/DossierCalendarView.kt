/*
 * Stacks a compact and a full DossierCalendarRVView inside one container and switches between them
 * with a MaterialContainerTransform that morphs one grid into the other. Both grids are filled at
 * construction from testGetSimpleCalendarListData. Expanding and collapsing each build a new
 * transform, start a delayed transition on cl_rv_container and then swap the visibility of the two
 * views.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager

import com.google.android.material.transition.MaterialContainerTransform
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.followup.model.CalendarDayBean

class DossierCalendarView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var cl_rv_container: ConstraintLayout
    private lateinit var viewSimpleCalendar: DossierCalendarRVView
    private lateinit var viewFullCalendar: DossierCalendarRVView
    private lateinit var ivFoldOption: ImageView

    private var isFull = false // full or simple
    private var mStartView: View? = null
    private var mEndView: View? = null

    init {
        inflate(context, R.layout.do_view_calendar, this)

        findView()
        initView()
    }

    private fun findView() {
        cl_rv_container = findViewById(R.id.cl_rv_container)
        viewSimpleCalendar = findViewById(R.id.view_simple_calendar)
        viewFullCalendar = findViewById(R.id.view_full_calendar)
        ivFoldOption = findViewById(R.id.iv_fold_option)
    }

    private fun initView() {
        initCalendarRV()
    }

    private fun initCalendarRV() {
        // The simple grid is asked for 7 cells and the full grid for 30.
        viewSimpleCalendar.setListData(
            testGetSimpleCalendarListData(7)
        )

        viewFullCalendar.setListData(
            testGetSimpleCalendarListData(30)
        )
    }

    private fun testGetSimpleCalendarListData(count: Int): List<CalendarDayBean> {
        return ArrayList<CalendarDayBean>()
    }

    private fun buildContainerTransform(entering: Boolean): MaterialContainerTransform? {
        // A transparent scrim keeps the area behind the morph visible, and drawingViewId limits
        // the drawing to the container.
        val transform = MaterialContainerTransform()
        transform.scrimColor = Color.TRANSPARENT
        transform.drawingViewId = cl_rv_container.id
        return transform
    }

    private fun expandChip() {
        val transform = MaterialContainerTransform()
        // startView and endView give the transform the two on-screen bounds to morph between.
        transform.startView = viewSimpleCalendar
        transform.endView = viewFullCalendar
        transform.scrimColor = Color.TRANSPARENT
        // Zero end elevation keeps the full calendar flat when the expand finishes.
        transform.endElevation = 0f
        // addTarget limits the transition to the full calendar, so other children of the container
        // change without animation.
        transform.addTarget(viewFullCalendar)

        // Begin the transition by applying the built transform object to the container.
        TransitionManager.beginDelayedTransition(cl_rv_container, transform)

        // Show the full calendar, hide the simple one
        viewFullCalendar.visibility = VISIBLE
        // The visibility changes must come after beginDelayedTransition to be animated; INVISIBLE
        // keeps the simple view's layout space.
        viewSimpleCalendar.visibility = INVISIBLE
    }

    private fun collapseChip() {
        val transform = MaterialContainerTransform()
        transform.startView = viewFullCalendar
        transform.endView = viewSimpleCalendar
        transform.scrimColor = Color.TRANSPARENT
        transform.startElevation = 0f
        // The collapse mirrors expandChip: zero start elevation flattens the full calendar's side
        // and the target is the view that appears.
        transform.addTarget(viewSimpleCalendar)

        // Begin the transition by applying the built transform object to the container.
        TransitionManager.beginDelayedTransition(cl_rv_container, transform)

        // Show the simple calendar, remove the full one
        viewSimpleCalendar.visibility = VISIBLE
        // GONE removes the full calendar from the layout, unlike the INVISIBLE used for the simple
        // view when expanding.
        viewFullCalendar.visibility = GONE
    }
}
