// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// the shared range logic behind DateWheelLayout and DatimeWheelLayout (package-private helper).
package com.github.gzuliyujiang.wheelpicker.widget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wheels for the fields year, month, day[, hour, minute, second], kept within [start, end]: a field's
 * bounds are the start (end) value while every earlier field sits on the start (end) value, and the
 * natural calendar bounds otherwise. Changing a wheel refreshes the wheels after it.
 */
final class FieldCascade {
    private final WheelView[] wheels;
    private int[] start;
    private int[] end;

    FieldCascade(WheelView... wheels) {
        this.wheels = wheels;
        for (int i = 0; i < wheels.length; i++) {
            final int next = i + 1;
            wheels[i].setOnPositionChanged(() -> refresh(next, current()));
        }
    }

    void setRange(int[] start, int[] end, int[] value) {
        if (compare(start, end) > 0) {
            int[] swap = start;
            start = end;
            end = swap;
        }
        this.start = start;
        this.end = end;
        refresh(0, value != null ? value : start);
    }

    void setValue(int[] value) {
        refresh(0, value);
    }

    int get(int field) {
        Object item = wheels[field].getCurrentItem();
        return item instanceof Integer ? (Integer) item : 0;
    }

    private int[] current() {
        int[] values = new int[wheels.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(i);
        }
        return values;
    }

    private void refresh(int from, int[] wanted) {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < wheels.length; i++) {
            if (i >= from) {
                int min = atStart ? start[i] : naturalMin(i);
                int max = Math.max(min, atEnd ? end[i] : naturalMax(i));
                int value = Math.max(min, Math.min(max, wanted[i]));
                List<Integer> items = new ArrayList<>();
                for (int v = min; v <= max; v++) {
                    items.add(v);
                }
                wheels[i].setData(items, value - min);
            }
            int value = get(i);
            atStart &= value == start[i];
            atEnd &= value == end[i];
        }
    }

    private static int naturalMin(int field) {
        return field == 1 || field == 2 ? 1 : 0;
    }

    private int naturalMax(int field) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(get(0), get(1) - 1, 1);
                return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
