// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCFormDateTimePickerUtil, FCDatePickerView, DossierDatePickerView, DossierBottomDatePickerView,
// DateTimePickerUtil, DossierDateTimePickerUtil.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.Calendar;

/** A calendar date; month runs from 1 to 12. */
public class DateEntity {
    private int year;
    private int month;
    private int day;

    public static DateEntity today() {
        return dayOnFuture(0);
    }

    /** Today moved by the given number of years (negative for the past). */
    public static DateEntity yearOnFuture(int years) {
        return of(Calendar.YEAR, years);
    }

    /** Today moved by the given number of days (negative for the past). */
    public static DateEntity dayOnFuture(int days) {
        return of(Calendar.DAY_OF_MONTH, days);
    }

    private static DateEntity of(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        DateEntity entity = new DateEntity();
        entity.year = calendar.get(Calendar.YEAR);
        entity.month = calendar.get(Calendar.MONTH) + 1;
        entity.day = calendar.get(Calendar.DAY_OF_MONTH);
        return entity;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
