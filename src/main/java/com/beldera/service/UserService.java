/*
 * User service contract: MyService's generic operations plus custom list, delete, update and save.
 */
package com.beldera.service;

import com.beldera.entity.User;

import java.util.List;

/**
 * <p>
 * 用户表 服务类
 * </p>
 *
 */
public interface UserService extends MyService<User> {

    List<User> sqlSelectList(User t);

    int sqlDeleteById(String id);

    int sqlUpdate(User t);

    int sqlSave(User t);


}
