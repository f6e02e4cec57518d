/*
 * Base for the entity services, adding a one-column equality lookup to the inherited MyBatis-Plus
 * CRUD methods.
 */
package com.beldera.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.beldera.service.MyService;

public abstract class AbsServiceImpl<M extends BaseMapper<T>, T> extends ServiceImpl<M, T> implements MyService<T> {

    @Override
    public T getBy(String col, String val) {
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        wrapper.eq(col, val);
        // Returns null when nothing matches; more than one matching row makes getOne raise an
        // error.
        return getOne(wrapper);
    }
}
