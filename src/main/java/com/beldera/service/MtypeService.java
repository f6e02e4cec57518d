/*
 * Room type service contract: MyService's generic operations plus custom list, delete, update and
 * save.
 */
package com.beldera.service;

import com.beldera.entity.Mtype;

import java.util.List;

/**
 * <p>
 * 房间类型表 服务类
 * </p>
 *
 */
public interface MtypeService extends MyService<Mtype> {

    List<Mtype> sqlSelectList(Mtype t);

    int sqlDeleteById(String id);

    int sqlUpdate(Mtype t);

    int sqlSave(Mtype t);


}
