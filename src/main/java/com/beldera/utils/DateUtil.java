/*
 * Turns date strings into Date values using the JVM default time zone.
 */
package com.beldera.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd（服务器时区）；空值或无法解析时返回 null
     */
    public static Date strToDate(String str) {
        if (str == null || str.isBlank()) {
            return null;
        }
        String value = str.trim();
        // Length picks the pattern: a 10-character value uses yyyy-MM-dd and anything longer uses
        // the full date-time form.
        String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // A new formatter per call, because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
