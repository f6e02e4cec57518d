/*
 * UserComment service that forwards sql-prefixed list, delete, update and save calls directly to
 * UserCommentMapper, on top of the inherited CRUD and single-column getBy.
 */
package com.beldera.service.impl;

import com.beldera.entity.UserComment;
import com.beldera.mapper.UserCommentMapper;
import com.beldera.service.UserCommentService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserCommentServiceImpl extends AbsServiceImpl<UserCommentMapper, UserComment> implements UserCommentService {
    @Override
    public List<UserComment> sqlSelectList(UserComment qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(UserComment e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(UserComment e) {
        // Ids or timestamps are not filled in here; e reaches the mapper exactly as given.
        return baseMapper.sqlSave(e);
    }
}
