// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCFormDateTimePickerUtil builds one with TimeEntity().apply { hour = ..; minute = ..; second = .. }.
package com.github.gzuliyujiang.wheelpicker.entity;

/** A time of day; hour runs from 0 to 23. */
public class TimeEntity {
    private int hour;
    private int minute;
    private int second;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
