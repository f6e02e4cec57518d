/*
 * Mtype service: the sql-prefixed list, delete, update and save calls go straight to MtypeMapper,
 * while generic CRUD and getBy are inherited.
 */
package com.beldera.service.impl;

import com.beldera.entity.Mtype;
import com.beldera.mapper.MtypeMapper;
import com.beldera.service.MtypeService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MtypeServiceImpl extends AbsServiceImpl<MtypeMapper, Mtype> implements MtypeService {
    @Override
    public List<Mtype> sqlSelectList(Mtype qo) {
        // Which fields of qo filter the list is set entirely by the mapper statement.
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Mtype e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Mtype e) {
        return baseMapper.sqlSave(e);
    }
}
