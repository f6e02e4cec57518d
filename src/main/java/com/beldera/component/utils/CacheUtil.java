/*
 * Keeps values in a concurrent map with a deadline in milliseconds for each entry. Expired entries
 * read as absent and are swept out whenever a new value is set.
 */
package com.beldera.component.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 进程内缓存，每项带过期时间（验证码、登录 token）
 */
@Component
public class CacheUtil {

    private record Item(Object value, long expireAt) {
        boolean expired() {
            return System.currentTimeMillis() > expireAt;
        }
    }

    private final Map<String, Item> cache = new ConcurrentHashMap<>();

    public void set(String key, Object value, long seconds) {
        // Each write first drops every expired entry, so only writes clean the map.
        cache.values().removeIf(Item::expired);
        // seconds = 86400 puts the deadline 86,400,000 ms ahead.
        cache.put(key, new Item(value, System.currentTimeMillis() + seconds * 1000));
    }

    public Object get(String key) {
        Item item = key == null ? null : cache.get(key);
        return item == null || item.expired() ? null : item.value();
    }

    /**
     * 取出并删除，过期的视为不存在
     */
    public Object remove(String key) {
        // Removing on read makes a value single-use: a second remove of the same key returns null.
        Item item = key == null ? null : cache.remove(key);
        return item == null || item.expired() ? null : item.value();
    }
}
