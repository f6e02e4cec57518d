/*
 * Room service contract: custom CRUD, a recommend step applied to a given room list, and a top-N
 * query by limit.
 */
package com.beldera.service;

import com.beldera.entity.Minsu;

import java.util.List;

/**
 * <p>
 * 房间表 服务类
 * </p>
 *
 */
public interface MinsuService extends MyService<Minsu> {

	List<Minsu> recommend(List<Minsu> minsu);

    List<Minsu> sqlSelectList(Minsu t);

    int sqlDeleteById(String id);

    int sqlUpdate(Minsu t);

    int sqlSave(Minsu t);

	List<Minsu> topN(int limit);

}
