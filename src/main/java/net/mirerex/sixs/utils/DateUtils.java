/*
 * Maps instants to local day numbers for day-by-day comparison.
 */
package net.mirerex.sixs.utils;

import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 把时间换算成本地时区从1970-01-01起的天数，用于按日比较两个时间（同一天的结果相同）
     *
     * @param millis 毫秒时间
     * @return 本地日历上的天数
     */
    public static long compareToDate(long millis) {
        long offset = TimeZone.getDefault().getOffset(millis);
        // Integer division drops the time of day: morning and evening of one local day give the
        // same number.
        return (millis + offset) / (24L * 60 * 60 * 1000);
    }
}
