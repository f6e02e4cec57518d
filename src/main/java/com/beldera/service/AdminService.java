/*
 * Admin service contract: MyService's generic operations plus custom list, delete-by-id, update
 * and save.
 */
package com.beldera.service;

import com.beldera.entity.Admin;

import java.util.List;

/**
 * <p>
 * 管理员表 服务类
 * </p>
 *
 */
public interface AdminService extends MyService<Admin> {

    List<Admin> sqlSelectList(Admin t);

    int sqlDeleteById(String id);

    int sqlUpdate(Admin t);

    int sqlSave(Admin t);


}
