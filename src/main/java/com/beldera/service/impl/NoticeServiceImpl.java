/*
 * Notice service that forwards its four sql-prefixed operations to NoticeMapper without adding
 * checks or defaults, alongside the inherited CRUD and getBy lookup.
 */
package com.beldera.service.impl;

import com.beldera.entity.Notice;
import com.beldera.mapper.NoticeMapper;
import com.beldera.service.NoticeService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NoticeServiceImpl extends AbsServiceImpl<NoticeMapper, Notice> implements NoticeService {
    @Override
    public List<Notice> sqlSelectList(Notice qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Notice e) {
        // The returned int is passed back from the mapper as is.
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Notice e) {
        return baseMapper.sqlSave(e);
    }
}
