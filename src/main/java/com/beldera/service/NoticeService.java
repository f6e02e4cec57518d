/*
 * Notice service contract: MyService's generic operations plus custom list, string-id delete,
 * update and save.
 */
package com.beldera.service;

import com.beldera.entity.Notice;

import java.util.List;

/**
 * <p>
 * 公告 服务类
 * </p>
 *
 */
public interface NoticeService extends MyService<Notice> {

    List<Notice> sqlSelectList(Notice t);

    int sqlDeleteById(String id);

    int sqlUpdate(Notice t);

    int sqlSave(Notice t);

}
