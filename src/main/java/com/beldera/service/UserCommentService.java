/*
 * Comment service contract: MyService's generic operations plus custom list, string-id delete,
 * update and save.
 */
package com.beldera.service;

import com.beldera.entity.UserComment;

import java.util.List;

/**
 * <p>
 * 评论表 服务类
 * </p>
 *
 */
public interface UserCommentService extends MyService<UserComment> {

    List<UserComment> sqlSelectList(UserComment t);

    int sqlDeleteById(String id);

    int sqlUpdate(UserComment t);

    int sqlSave(UserComment t);


}
