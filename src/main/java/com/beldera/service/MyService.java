package com.beldera.service;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface MyService<T> extends IService<T> {

    /**
     * 获取单条数据
     * @param col 列名
     * @param val 值
     */
    T getBy(String col, String val);



}
