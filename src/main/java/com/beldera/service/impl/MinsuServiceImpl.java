/*
 * Room service that passes its sql-prefixed methods straight to MinsuMapper and adds two helpers.
 * One filters a list down to bookable rooms and the other reads the first rows of a page.
 */
package com.beldera.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.beldera.component.support.BizStatus;
import com.beldera.entity.Minsu;
import com.beldera.mapper.MinsuMapper;
import com.beldera.service.MinsuService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MinsuServiceImpl extends AbsServiceImpl<MinsuMapper, Minsu> implements MinsuService {

    /**
     * Keeps the rooms of the list that can still be booked, in their order.
     */
    @Override
    public List<Minsu> recommend(List<Minsu> minsu) {
        // Builds a new list and leaves the input untouched; only the room status, checked through
        // BizStatus, decides which rooms stay.
        return minsu.stream()
                .filter(room -> !BizStatus.isRoomUnavailableForReservation(room.getRoomStatus()))
                .collect(Collectors.toList());
    }

    @Override
    public List<Minsu> sqlSelectList(Minsu qo) {
        return baseMapper.sqlSelectList(qo);
    }

    @Override
    public int sqlDeleteById(String id) {
        return baseMapper.sqlDeleteById(id);
    }

    @Override
    public int sqlUpdate(Minsu e) {
        return baseMapper.sqlUpdate(e);
    }

    @Override
    public int sqlSave(Minsu e) {
        return baseMapper.sqlSave(e);
    }

    @Override
    public List<Minsu> topN(int limit) {
        // Page 1 with limit rows and searchCount set to false, so no COUNT query runs; the row
        // order comes from the mapper's topN.
        return baseMapper.topN(new Page<>(1, limit, false));
    }
}
