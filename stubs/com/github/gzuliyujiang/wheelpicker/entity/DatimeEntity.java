// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCFormDateTimePickerUtil, FCDatePickerView, DossierDatePickerView, DossierBottomDatePickerView,
// DateTimePickerUtil, DossierDateTimePickerUtil.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/** A date plus a time of day. */
public class DatimeEntity {
    private DateEntity date = new DateEntity();
    private TimeEntity time = new TimeEntity();

    public static DatimeEntity now() {
        return of(Calendar.SECOND, 0);
    }

    /** Now moved by the given number of years (negative for the past). */
    public static DatimeEntity yearOnFuture(int years) {
        return of(Calendar.YEAR, years);
    }

    /** Now moved by the given number of days (negative for the past). */
    public static DatimeEntity dayOnFuture(int days) {
        return of(Calendar.DAY_OF_MONTH, days);
    }

    private static DatimeEntity of(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        DatimeEntity entity = new DatimeEntity();
        entity.date.setYear(calendar.get(Calendar.YEAR));
        entity.date.setMonth(calendar.get(Calendar.MONTH) + 1);
        entity.date.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        entity.time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        entity.time.setMinute(calendar.get(Calendar.MINUTE));
        entity.time.setSecond(calendar.get(Calendar.SECOND));
        return entity;
    }

    public DateEntity getDate() {
        return date;
    }

    public void setDate(DateEntity date) {
        this.date = date;
    }

    public TimeEntity getTime() {
        return time;
    }

    public void setTime(TimeEntity time) {
        this.time = time;
    }
}
