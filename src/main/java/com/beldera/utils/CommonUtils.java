/*
 * Produces increasing numeric string ids from the clock.
 */
package com.beldera.utils;

import java.util.concurrent.atomic.AtomicLong;

public final class CommonUtils {

    private static final AtomicLong LAST_ID = new AtomicLong();

    private CommonUtils() {
    }

    /**
     * 新主键：毫秒时间戳乘 1000 再递增，按生成先后递增，"order by id desc" 即最新在前
     */
    public static String newId() {
        long now = System.currentTimeMillis() * 1000;
        // For a clock value of t ms the base is t * 1000; two calls within that millisecond give t
        // * 1000 and then t * 1000 + 1.
        return String.valueOf(LAST_ID.updateAndGet(last -> Math.max(last + 1, now)));
    }
}
