// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCDatePickerView, DossierDatePickerView, DossierBottomDatePickerView (embedded from XML),
// DateTimePickerUtil and DossierDateTimePickerUtil (through DatimePicker.getWheelLayout()).
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.entity.DatimeEntity;
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

/**
 * Year, month, day, hour, minute and second wheels, their labels shown in each item. Date mode 0 shows the
 * day wheel, 1 hides it; time mode 0 shows hour:minute (24h), 1 hour:minute:second.
 */
public class DatimeWheelLayout extends BaseWheelLayout {
    private final WheelView[] wheels = new WheelView[6];
    private final FieldCascade cascade;

    public DatimeWheelLayout(Context context) {
        this(context, null);
    }

    public DatimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel();
        }
        cascade = new FieldCascade(wheels);
        setTimeMode(0);
        setRange(DatimeEntity.yearOnFuture(-10), DatimeEntity.yearOnFuture(10), DatimeEntity.now());
    }

    private static int[] fields(DatimeEntity datime) {
        if (datime == null) {
            return null;
        }
        DateEntity date = datime.getDate() != null ? datime.getDate() : new DateEntity();
        TimeEntity time = datime.getTime() != null ? datime.getTime() : new TimeEntity();
        return new int[]{date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSecond()};
    }

    public void setDateMode(int dateMode) {
        wheels[2].setVisibility(dateMode == 1 ? GONE : VISIBLE);
    }

    public void setTimeMode(int timeMode) {
        wheels[5].setVisibility(timeMode == 1 ? VISIBLE : GONE);
    }

    public void setDateLabel(CharSequence year, CharSequence month, CharSequence day) {
        wheels[0].setLabel(year);
        wheels[1].setLabel(month);
        wheels[2].setLabel(day);
    }

    public void setTimeLabel(CharSequence hour, CharSequence minute, CharSequence second) {
        wheels[3].setLabel(hour);
        wheels[4].setLabel(minute);
        wheels[5].setLabel(second);
    }

    /** Selectable moments run from startValue to endValue; defaultValue (null: startValue) is selected. */
    public void setRange(DatimeEntity startValue, DatimeEntity endValue, DatimeEntity defaultValue) {
        if (startValue == null) {
            startValue = DatimeEntity.now();
        }
        if (endValue == null) {
            endValue = startValue;
        }
        cascade.setRange(fields(startValue), fields(endValue), fields(defaultValue));
    }

    /** Selects the moment, clamped to the range; null is ignored. */
    public void setDefaultValue(DatimeEntity defaultValue) {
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

    public int getSelectedHour() {
        return cascade.get(3);
    }

    public int getSelectedMinute() {
        return cascade.get(4);
    }

    public int getSelectedSecond() {
        return cascade.get(5);
    }
}
