/*
 * Admin service whose four sql-prefixed methods hand their argument straight to AdminMapper and
 * return its result; generic CRUD and getBy come from the base class, and the inherited list()
 * feeds the legacy-account sync.
 */
package com.beldera.service.impl;

import com.beldera.entity.Admin;
import com.beldera.mapper.AdminMapper;
import com.beldera.service.AdminService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AdminServiceImpl extends AbsServiceImpl<AdminMapper, Admin> implements AdminService {
    @Override
    public List<Admin> sqlSelectList(Admin qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        // The int returned is whatever the mapper reports, with no check here.
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Admin e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Admin e) {
        return baseMapper.sqlSave(e);
    }
}
