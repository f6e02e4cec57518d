/*
 * Complaint service contract: MyService's generic operations plus custom list, delete, update and
 * save.
 */
package com.beldera.service;

import com.beldera.entity.Tousu;

import java.util.List;

/**
 * <p>
 * 投诉表 服务类
 * </p>
 *
 */
public interface TousuService extends MyService<Tousu> {

    List<Tousu> sqlSelectList(Tousu t);

    int sqlDeleteById(String id);

    int sqlUpdate(Tousu t);

    int sqlSave(Tousu t);


}
