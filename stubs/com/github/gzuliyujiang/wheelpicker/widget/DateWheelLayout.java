// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCDatePickerView, DossierDatePickerView, DossierBottomDatePickerView (embedded from XML),
// DateTimePickerUtil and DossierDateTimePickerUtil (through DatePicker.getWheelLayout()).
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

/**
 * Year, month and day wheels (their labels shown in each item; the month and day label views stay empty).
 * Date mode 0 shows year-month-day, 1 year-month.
 */
public class DateWheelLayout extends BaseWheelLayout {
    private final WheelView yearWheelView;
    private final WheelView monthWheelView;
    private final WheelView dayWheelView;
    private final TextView monthLabelView;
    private final TextView dayLabelView;
    private final FieldCascade cascade;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        yearWheelView = addWheel();
        monthWheelView = addWheel();
        monthLabelView = addLabel();
        dayWheelView = addWheel();
        dayLabelView = addLabel();
        cascade = new FieldCascade(yearWheelView, monthWheelView, dayWheelView);
        setRange(DateEntity.yearOnFuture(-10), DateEntity.yearOnFuture(10), DateEntity.today());
    }

    private static int[] fields(DateEntity date) {
        return date == null ? null : new int[]{date.getYear(), date.getMonth(), date.getDay()};
    }

    public void setDateMode(int dateMode) {
        monthWheelView.setVisibility(VISIBLE);
        monthLabelView.setVisibility(VISIBLE);
        dayWheelView.setVisibility(dateMode == 1 ? GONE : VISIBLE);
        dayLabelView.setVisibility(dateMode == 1 ? GONE : VISIBLE);
    }

    public void setDateLabel(CharSequence year, CharSequence month, CharSequence day) {
        yearWheelView.setLabel(year);
        monthWheelView.setLabel(month);
        dayWheelView.setLabel(day);
    }

    /** Selectable dates run from startValue to endValue; defaultValue (null: startValue) is selected. */
    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        if (startValue == null) {
            startValue = DateEntity.today();
        }
        if (endValue == null) {
            endValue = startValue;
        }
        cascade.setRange(fields(startValue), fields(endValue), fields(defaultValue));
    }

    /** Selects the date, clamped to the range; null is ignored. */
    public void setDefaultValue(DateEntity defaultValue) {
        if (defaultValue != null) {
            cascade.setValue(fields(defaultValue));
        }
    }

    public int getSelectedYear() {
        return cascade.get(0);
    }

    public int getSelectedMonth() {
        return cascade.get(1);
    }

    public int getSelectedDay() {
        return cascade.get(2);
    }

    public WheelView getMonthWheelView() {
        return monthWheelView;
    }

    public WheelView getDayWheelView() {
        return dayWheelView;
    }

    public TextView getMonthLabelView() {
        return monthLabelView;
    }

    public TextView getDayLabelView() {
        return dayLabelView;
    }
}
