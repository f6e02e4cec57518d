/*
 * User service forwarding its four sql-prefixed calls to UserMapper; its inherited list() provides
 * the user-role accounts that SysUserServiceImpl.syncLegacyUsers copies.
 */
package com.beldera.service.impl;

import com.beldera.entity.User;
import com.beldera.mapper.UserMapper;
import com.beldera.service.UserService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl extends AbsServiceImpl<UserMapper, User> implements UserService {
    @Override
    public List<User> sqlSelectList(User qo) {
        // Filtering by qo is decided wholly by the mapper statement; nothing is defaulted here.
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(User e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(User e) {
        return baseMapper.sqlSave(e);
    }
}
