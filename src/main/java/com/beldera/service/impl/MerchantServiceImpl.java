/*
 * Merchant service whose four sql-prefixed methods pass their argument to MerchantMapper and
 * return its result unchanged; its inherited list() supplies the merchant accounts copied by
 * SysUserServiceImpl.syncLegacyUsers.
 */
package com.beldera.service.impl;

import com.beldera.entity.Merchant;
import com.beldera.mapper.MerchantMapper;
import com.beldera.service.MerchantService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MerchantServiceImpl extends AbsServiceImpl<MerchantMapper, Merchant> implements MerchantService {
    @Override
    public List<Merchant> sqlSelectList(Merchant qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        // Nothing is validated here; the mapper alone decides what an id matches.
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Merchant e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Merchant e) {
        return baseMapper.sqlSave(e);
    }
}
