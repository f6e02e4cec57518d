package com.beldera.service;

import com.beldera.entity.Star;

import java.util.List;

/**
 * <p>
 * 收藏表 服务类
 * </p>
 *
 */
public interface StarService extends MyService<Star> {

    /**
     * 用户收藏：已经收藏则取消收藏
     */
	boolean star(String userId, String refId, String name, String remark, String tableName);

    /**
     * 判断用户是否已经收藏
     */
	String hasStar(String userId, String refId, String name, String remark, String tableName);

    /**
     * 列出用户收藏
     */
    List<Star> userStar(String uuid, String tableName);

}
