/*
 * Tousu service: the four sql-prefixed methods forward their argument to TousuMapper unchanged,
 * with generic CRUD and getBy inherited from AbsServiceImpl.
 */
package com.beldera.service.impl;

import com.beldera.entity.Tousu;
import com.beldera.mapper.TousuMapper;
import com.beldera.service.TousuService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TousuServiceImpl extends AbsServiceImpl<TousuMapper, Tousu> implements TousuService {
    @Override
    public List<Tousu> sqlSelectList(Tousu qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        // A blank or unknown id is not rejected here; the mapper's result is returned.
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Tousu e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Tousu e) {
        return baseMapper.sqlSave(e);
    }
}
