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
     * @param oid
     * @param name
     */
    T getBy(String oid, String name);



}
